/*
 * Shows each Question as a row with its order number, question text, description and a seek bar
 * for the answer. The bar's starting position comes from the answers list when one is given,
 * otherwise from the question's previous entry. When the user releases the bar, a new
 * QuestionAnswer holding the question id and bar position is passed to the SeekerChange given to
 * the constructor.
 */
package com.valbetix.a10cast.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbetix.a10cast.Models.Question;
import com.valbetix.a10cast.Models.QuestionAnswer;
import com.valbetix.a10cast.R;
import com.valbetix.a10cast.SeekerChange;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

public class QuestionsAdapter extends ArrayAdapter<Question> {
    private ArrayList<Question> items;

    /**
     * When non-null, this list decides the starting position even if none of its entries matches a
     * question; the question's previous entry is then not used.
     */
    private ArrayList<QuestionAnswer> answers;
    private SeekerChange change;
    public QuestionsAdapter(Context context, ArrayList<Question> items, SeekerChange change,ArrayList<QuestionAnswer> answers) {
        super(context, 0, items);
        this.items=items;
        this.change=change;
        this.answers=answers;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Question item = getItem(position);
        ItemViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_question,parent,false);
            holder=new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder=(ItemViewHolder) convertView.getTag();
        }
        holder.numberText.setText(""+item.getOrder());
        holder.descriptionText.setText(item.getDescription());
        holder.titleText.setText(item.getQuestion());
        if (answers != null) {
            for (QuestionAnswer a : answers) {
                // The first answer with the same question id is used; any later duplicates are
                // skipped by the break.
                if (a.getQid() == item.getQid()) {
                    try {
                        // A failure here is logged and skipped, leaving the bar where it was.
                        holder.seekerBar.setProgress(a.getValue());
                    }catch(Exception ex){ Log.e("ERROR",ex.getMessage());}
                    break;
                }
            }
        } else if (item.getPreviousEntry() != null) {
            holder.seekerBar.setProgress(item.getPreviousEntry());
        }
        // Set on every bind so that it captures the question now shown. Only the release callback
        // acts, so one drag produces one answer, not one per step.
        holder.seekerBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // A fresh answer object is built on each release, so answers already passed on are
                // never changed afterwards.
                QuestionAnswer answer = new QuestionAnswer();
                answer.setQid(item.getQid());
                answer.setValue(seekBar.getProgress());
                change.setValues(answer);
            }
        });

        return convertView;
    }

    private class ItemViewHolder{
        private TextView numberText, titleText, descriptionText;
        private IndicatorSeekBar seekerBar;

        private ItemViewHolder(final View row){
            numberText=row.findViewById(R.id.numberText);
            titleText=row.findViewById(R.id.titleText);
            descriptionText=row.findViewById(R.id.descriptionText);
            seekerBar = row.findViewById(R.id.seekerBar);
        }
    }
}
