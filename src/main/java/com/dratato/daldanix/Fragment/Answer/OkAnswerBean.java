/*
 * The correct answer for a question, with the same fields as AnswerBean.
 */
package com.dratato.daldanix.Fragment.Answer;

/** 第index题的正确答案(选项序号),与 AnswerBean 同形 */
public class OkAnswerBean extends AnswerBean {

    public OkAnswerBean(String index, String answer) {
        super(index, answer);
    }
}
