/*
 * Carries one failed tab check: the question position to mark and the message to show.
 */
package com.welsazo.welsazo.servicing;

public class ValidFragmentResponse {
    public Integer question_Position;
    public String comments;
}
