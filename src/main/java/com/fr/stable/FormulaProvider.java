/*
 * Contract for objects whose formula text can be set and read.
 */
package com.fr.stable;

public interface FormulaProvider {

    void setContent(String content);

    String getContent();
}
