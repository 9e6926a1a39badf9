/*
 * A contract for a model with an agree count that it can raise, lower and read, plus an agreed
 * flag it can set.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

public interface ParagraphCommentModel {

    void addAgreeCount();

    void reduceAgreeCount();

    long getAgreeCount();

    void setAgreed(int agreed);
}
