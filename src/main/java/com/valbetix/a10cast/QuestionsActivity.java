/*
 * Shows the scoring questions for one opportunity, lets the user set an answer for each, and posts
 * the answers and notes back to the server. onCreate reads the customer id, starting total and
 * name from the launching intent, binds an adapter over two parallel lists, and fetches the
 * questions. The adapter reports edits through setValues, which replaces the stored answer for
 * that question. Submitting sends every stored answer as numbered parameters. On success the
 * activity finishes with RESULT_OK carrying the start and new totals; any load failure finishes it
 * with RESULT_CANCELED and a failed flag.
 */
package com.valbetix.a10cast;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetix.a10cast.Adapters.QuestionsAdapter;
import com.valbetix.a10cast.Models.Question;
import com.valbetix.a10cast.Models.QuestionAnswer;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends AppCompatActivity implements SeekerChange {

    private ListView listView;
    private Integer customerId;
    private ArrayList<Question> questions;
    /**
     * Holds one answer per loaded question, matched by question id. setValues replaces entries
     * here, so its order can drift from the questions list.
     */
    private ArrayList<QuestionAnswer> answers;
    private QuestionsAdapter adapter;
    private Utils utils;
    private TextView notesText;
    /**
     * Score passed in by the caller and returned unchanged in the result intent beside endTotal.
     */
    private Integer startTotal;
    /**
     * Set from the server's newScore only after a successful submit.
     */
    private Integer endTotal;
    private String customerName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question);

        utils = new Utils();

        // A missing extra yields 0, which is then sent as the opportunity id in both requests.
        customerId = getIntent().getIntExtra("customerId", 0);
        startTotal = getIntent().getIntExtra("startTotal", 0);
        customerName = getIntent().getStringExtra("customerName");

        setTitle(customerName);

        questions = new ArrayList<>();
        answers = new ArrayList<>();
        // The adapter gets this activity as its SeekerChange and the same answers list, so edits
        // made in rows reach setValues.
        adapter = new QuestionsAdapter(QuestionsActivity.this, questions, this, answers);

        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        View footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
        listView.addFooterView(footerView);

        // Results arrive through the completion callback, which fills both lists and refreshes the
        // adapter; until then the list shows only the footer row.
        loadQuestions();

        notesText = findViewById(R.id.notesText);

        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });
    }


    /**
     * Builds a form body from the stored answers, the notes and the opportunity id, posts it as
     * setOpportunityScores, and on success returns the new score to the caller. Without a network
     * connection it only shows an alert, and nothing is sent.
     */
    private void sendAnswers() {

        if ( utils.isInternetAvailable(QuestionsActivity.this) ) {
            final ExecuteMethod executeMethod = new ExecuteMethod(QuestionsActivity.this);
            executeMethod.setMethod("setOpportunityScores");

            Map<String, String> parameters = new HashMap<>();


            // Numbering starts at 1 and follows the answers list order. For example, answers with
            // qids 12 and 7 become i_Q1ID=12, i_Q1Val, i_Q2ID=7 and i_Q2Val. An empty list sends
            // no question fields.
            int i = 1;
            for ( QuestionAnswer answer : answers ) {
                parameters.put("i_Q" + i + "ID", "" + answer.getQid() );
                parameters.put("i_Q" + i + "Val", "" + answer.getValue() );
                i++;
            }

            // Notes are URL-encoded before going into the body. If encoding throws, the empty
            // catch leaves i_notes out and the request still goes ahead.
            try {
                parameters.put("i_notes", URLEncoder.encode(notesText.getText().toString(),"UTF-8"));
            } catch (Exception e) {

            }

            parameters.put("i_opportunity", "" + customerId);

            executeMethod.setBody(parameters);

            executeMethod.showProgress(QuestionsActivity.this, "Sending Answers");
            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = executeMethod.getResult();

                        // Only a status of exactly Success counts. Any other status keeps the
                        // activity open with an alert, so the user can submit again. A missing
                        // status or newScore key throws JSONException, which is handled below.
                        if ( jsonObject.getString("status").equals("Success") ) {
                            endTotal = jsonObject.getInt("newScore");

                            // Totals go back as strings, not ints, so the receiver must read them
                            // with getStringExtra. For example, startTotal 40 and newScore 55
                            // return "40" and "55".
                            Intent intent = new Intent();
                            intent.putExtra("startTotal", "" + startTotal);
                            intent.putExtra("endTotal", "" + endTotal);
                            intent.putExtra("customerName", "" + customerName);

                            setResult(RESULT_OK, intent);

                            finish();

                        } else {
                            utils.showErrorInAlert(QuestionsActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        utils.showErrorInAlert(QuestionsActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                    }
                }
            }, new Runnable() {
                // Runs when the request itself fails; the activity stays open so the user can
                // retry.
                @Override
                public void run() {
                    utils.showErrorInAlert(QuestionsActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });
        } else {
            utils.showErrorInAlert(QuestionsActivity.this,"No Internet", "This app requires an internet connection. Please connect and try again.");
        }

    }


    /**
     * Fetches the questions for customerId through getOpportunityQuestions and rebuilds both lists
     * from the reply. No network, a non-success status, a JSON error and a request failure all end
     * the activity with RESULT_CANCELED and failed=true. A successful reply with an empty array
     * leaves the screen open with no questions.
     */
    private void loadQuestions() {
        if ( utils.isInternetAvailable(QuestionsActivity.this) ) {
            final ExecuteMethod executeMethod = new ExecuteMethod(QuestionsActivity.this);
            executeMethod.setMethod("getOpportunityQuestions");
            executeMethod.setTypeId("" + customerId);
            executeMethod.showProgress(QuestionsActivity.this, "Loading Questions");
            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = executeMethod.getResult();

                        if ( jsonObject.getString("status").equals("Success") ) {
                            JSONArray jsonArray = jsonObject.getJSONArray("questions");
                            // Both lists are cleared together, so index i of questions and answers
                            // refers to the same question after the loop.
                            questions.clear();
                            answers.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject questionObject = jsonArray.getJSONObject(i);
                                Question question = new Question();
                                // Each question gets a paired answer seeded with the same qid, so
                                // questions the user never touches are still sent by id on submit.
                                QuestionAnswer answer = new QuestionAnswer();

                                if (questionObject.has("questionShortDesc")) {
                                    question.setDescription(questionObject.getString("questionShortDesc"));
                                }

                                if ( questionObject.has("defaultOrder") ) {
                                    question.setOrder(questionObject.getInt("defaultOrder"));
                                }

                                // The stored order ends up as the 1-based position in the response
                                // array whatever defaultOrder held; for example, the third element
                                // gets 3.
                                question.setOrder(i + 1);

                                if (questionObject.has("qId")) {
                                    question.setQid(questionObject.getInt("qId"));
                                    answer.setQid(questionObject.getInt("qId"));
                                }

                                if (questionObject.has("questionShortName")) {
                                    question.setQuestion(questionObject.getString("questionShortName"));
                                }

                                // previousEntry is first read as a string, so an empty value is
                                // skipped. A non-empty value pre-fills both the question and the
                                // answer, and it must then parse as an int or the whole load ends
                                // through the catch below.
                                if ( questionObject.has("previousEntry") && questionObject.getString("previousEntry").length() > 0) {
                                    question.setPreviousEntry(questionObject.getInt("previousEntry"));
                                    answer.setValue(questionObject.getInt("previousEntry"));
                                }

                                questions.add(question);
                                answers.add(answer);


                            }

                            adapter.notifyDataSetChanged();

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("failed", true);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();

                        Intent intent = new Intent();
                        intent.putExtra("failed", true);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("failed", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("failed", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Called by the adapter when a row's value changes. It removes the first stored answer with
     * the same qid and then appends the new one, so an edited answer moves to the end of the list
     * and gets a later i_Q number in sendAnswers. Breaking right after remove stops the for-each
     * before its iterator sees the changed list.
     */
    @Override
    public void setValues( QuestionAnswer answer) {
        for ( QuestionAnswer existingAnswer : answers ) {
            if ( existingAnswer.getQid() == answer.getQid() ) {
                answers.remove(existingAnswer);
                break;
            }
        }

        answers.add(answer);
    }
}
