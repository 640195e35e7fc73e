/*
 * Immutable pair of a question number and the chosen option number, both kept as strings.
 */
package com.dratato.daldanix.Fragment.Answer;

/** 第index题所选的答案(选项序号) */
public class AnswerBean {

    private String index;
    private String answer;

    public AnswerBean(String index, String answer) {
        this.index = index;
        this.answer = answer;
    }

    public String getIndex() {
        return index;
    }

    public String getAnswer() {
        return answer;
    }
}
