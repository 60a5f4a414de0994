/*
 * Loads one customer's scored questions from the server into a list, lets the user change the
 * scores, and after a confirmation posts every answer back and moves on to QuestionsActivity. The
 * questions and answers lists are filled in step by loadQuestions and handed to the list adapter,
 * which passes edited answers back through setValues. Any failure while loading ends the screen
 * with RESULT_CANCELED and a "failed" extra. A successful send starts QuestionsActivity with the
 * start total, customer name and id, and finishes this screen.
 */
package com.valbetix.a10cast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetix.a10cast.Adapters.QuestionsAdapter;
import com.valbetix.a10cast.Models.Question;
import com.valbetix.a10cast.Models.QuestionAnswer;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICPQuestionsActivity extends AppCompatActivity implements SeekerChange {

    private Utils utils;
    private ListView listView;

    private ArrayList<Question> questions;
    /**
     * Holds one QuestionAnswer per loaded question, matched by qid; setValues replaces an edited
     * entry by moving it to the end, so this order can drift from the question order.
     */
    private ArrayList<QuestionAnswer> answers;
    private QuestionsAdapter adapter;
    private TextView notesText;

    private Integer customerId;
    private String customerName;
    private Integer startTotal;
    private Integer endTotal;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        utils = new Utils();

        // Falls back to 0 when the extra is missing; the same id is sent as the type id when
        // loading and as i_opportunity when sending.
        customerId = getIntent().getIntExtra("customerId",0);
        startTotal = getIntent().getIntExtra("startTotal",0);

        customerName = getIntent().getStringExtra("customerName");
        setTitle(customerName);

        questions = new ArrayList<Question>();
        answers = new ArrayList<QuestionAnswer>();

        // The adapter is built over the same lists that loadQuestions later clears and fills, and
        // the activity itself is passed in twice.
        adapter = new QuestionsAdapter(ICPQuestionsActivity.this, questions, ICPQuestionsActivity.this, answers);

        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        LayoutInflater inflater = getLayoutInflater();
        View footer = inflater.inflate(R.layout.icp_list_footer,null);
        // The footer is attached before notesText and submitButton are looked up, so findViewById
        // can reach them through the list whether they sit in the activity layout or in the
        // footer.
        listView.addFooterView(footer);

        // The request runs with completion callbacks, so the list stays empty until the success
        // callback fills it and calls notifyDataSetChanged.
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
     * Nothing is sent until the user taps Yes; the No button has no listener and only closes the
     * dialog.
     */
    private void sendAnswers(){
        new AlertDialog.Builder(ICPQuestionsActivity.this)
                .setTitle("ICP can only be set once")
                .setMessage("Please confirm values are correct")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Without a connection only an alert is shown and the screen stays open,
                        // so the user can retry.
                        if(utils.isInternetAvailable(ICPQuestionsActivity.this)) {
                            final ExecuteMethod executeMethod = new ExecuteMethod(ICPQuestionsActivity.this);
                            executeMethod.setMethod("setICPQuestions");
                            executeMethod.showProgress(ICPQuestionsActivity.this, "Sending Answers");

                            // Answers are numbered from 1 in the current list order, e.g. three
                            // answers give i_Q1ID, i_Q1Val, i_Q2ID, i_Q2Val, i_Q3ID and i_Q3Val;
                            // because setValues moves edited answers to the end, the numbers
                            // follow edit order rather than question order.
                            Map<String, String> params = new HashMap<String, String>();
                            int i = 1;
                            for (QuestionAnswer answer : answers) {
                                params.put("i_Q" + i + "ID", answer.getQid() + "");
                                params.put("i_Q" + i + "Val", answer.getValue() + "");
                                i++;
                            }

                            params.put("i_opportunity", customerId + "");
                            executeMethod.setBody(params);

                            // The first callback handles a server reply, the second shows a
                            // connection error.
                            executeMethod.executeWithCompletion(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        try {
                                                                            JSONObject jObject = executeMethod.getResult();
                                                                            // result handling
                                                                            if (jObject.getString("status").equals("Success")) {
                                                                                Intent intent = new Intent(ICPQuestionsActivity.this, QuestionsActivity.class);
                                                                                intent.putExtra("startTotal", startTotal);
                                                                                intent.putExtra("customerName", customerName + "");
                                                                                intent.putExtra("customerId", customerId);
                                                                                // the deal questions' result goes on to the list that opened this screen
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                                                                startActivity(intent);
                                                                                // Finishing after startActivity leaves
                                                                                // QuestionsActivity in this screen's place, so Back
                                                                                // does not return to the answered form.
                                                                                finish();
                                                                            } else {
                                                                                utils.showErrorInAlert(ICPQuestionsActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            utils.showErrorInAlert(ICPQuestionsActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                                                                        }

                                                                    }

                                                                },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            utils.showErrorInAlert(ICPQuestionsActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                                        }
                                    }
                            );
                        } else{
                            utils.showErrorInAlert(ICPQuestionsActivity.this, "No Internet", "This app requires an internet connection. Please connect and try again.");
                        }
                    }})
                .setNegativeButton(android.R.string.no, null).show();

    }


    /**
     * Every failure path here (no connection, status not "Success", bad JSON, request error) ends
     * the screen the same way, with RESULT_CANCELED and failed=true, so the caller can tell a
     * failed load from a normal close.
     */
    private void loadQuestions(){
        if(utils.isInternetAvailable(this)) {
            final ExecuteMethod executeMethod = new ExecuteMethod(this);
            executeMethod.setMethod("getICPQuestions");
            executeMethod.setTypeId(customerId + "");

            executeMethod.showProgress(this, "Loading Questions");

            executeMethod.executeWithCompletion(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject jObject = executeMethod.getResult();
                                                            // result handling
                                                            if (jObject.getString("status").equals("Success")) {

                                                                JSONArray jArray = jObject.getJSONArray("questions");

                                                                // Both lists are cleared together so that a repeated
                                                                // load neither duplicates rows nor leaves answers
                                                                // without matching questions.
                                                                questions.clear();
                                                                answers.clear();

                                                                for(int i = 0; i< jArray.length(); i++){
                                                                    JSONObject questionObject = jArray.getJSONObject(i);

                                                                    Question question = new Question();
                                                                    QuestionAnswer answer = new QuestionAnswer();

                                                                    // Order is 1-based: the first array entry gets order
                                                                    // 1.
                                                                    question.setOrder(i+1);

                                                                    if(questionObject.has("name")){
                                                                        question.setQuestion(questionObject.getString("name"));
                                                                    }

                                                                    if(questionObject.has("desc")){
                                                                        question.setDescription(questionObject.getString("desc"));
                                                                    }

                                                                    // Without an id the question and its answer keep
                                                                    // whatever qid the models default to.
                                                                    if(questionObject.has("id")){
                                                                        question.setQid(questionObject.getInt("id"));
                                                                        answer.setQid(questionObject.getInt("id"));
                                                                    }

                                                                    // A score is used only when present and non-empty: a
                                                                    // number 7 reads as text "7" and is kept, an empty
                                                                    // string is skipped, and text that is not a number
                                                                    // makes getInt throw, which ends the screen through
                                                                    // the catch below.
                                                                    if(questionObject.has("score") && questionObject.getString("score").length() > 0){
                                                                        question.setPreviousEntry(questionObject.getInt("score"));
                                                                        answer.setValue(questionObject.getInt("score"));
                                                                    }

                                                                    questions.add(question);
                                                                    answers.add(answer);


                                                                }

                                                                // The lists were changed in place, so the adapter
                                                                // only needs to be told to redraw.
                                                                adapter.notifyDataSetChanged();

                                                            } else{
                                                                Intent intent = new Intent();
                                                                intent.putExtra("failed",true);
                                                                setResult(RESULT_CANCELED,intent);
                                                                finish();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("failed",true);
                                                            setResult(RESULT_CANCELED,intent);
                                                            finish();
                                                        }

                                                    }

                                                },
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("failed",true);
                            setResult(RESULT_CANCELED,intent);
                            finish();
                        }
                    }
            );
        } else{
            Intent intent = new Intent();
            intent.putExtra("failed",true);
            setResult(RESULT_CANCELED,intent);
            finish();
        }
    }

    /**
     * Replaces the stored answer with the same qid, or appends when there is none.
     */
    @Override
    public void setValues(QuestionAnswer answer) {

        for (QuestionAnswer qa : answers) {
            if(qa.getQid() == answer.getQid()){
                answers.remove(qa);
                // The break is needed: removing from an ArrayList and then continuing the for-each
                // loop would throw ConcurrentModificationException.
                break;
            }
        }
        answers.add(answer);
    }
}
