/*
 * Callback that QuestionsActivity implements so its adapter can report an edited answer.
 */
package com.valbetix.a10cast;

import com.valbetix.a10cast.Models.QuestionAnswer;

public interface SeekerChange {
        void setValues(QuestionAnswer answer);
}
