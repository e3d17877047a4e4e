/*
 * Mutable holder for a formula's text under the FormulaProvider contract; the content stays null
 * until set.
 */
package com.fr.base;

import com.fr.stable.FormulaProvider;

/**
 * 公式，内容不带等号
 */
public class Formula implements FormulaProvider {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
