/*
 * Fills a ListView with four fixed question-and-answer entries numbered 0 to 3, built in initView
 * and shown through HelpLvAdapter. Nothing is loaded from the network or storage.
 */
package com.renrenia.dayshow.test;

import android.os.Bundle;
import android.widget.ListView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.base.BaseActivity;
import com.renrenia.dayshow.bean.Help;
import com.renrenia.dayshow.test.adapter.HelpLvAdapter;

import java.util.ArrayList;
import java.util.List;

public class TestHelpActivity extends BaseActivity{
    private ListView lv;
    private HelpLvAdapter adapter;
    private List<Help> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help);
        initTitleBarWithBack("测试帮助");
        initView();
    }

    private void initView(){
        lv = (ListView) findViewById(R.id.lv);
        // Each pass adds one entry, so questions read "0.this is question" through "3.this is
        // question" with the same answer text.
        for (int i = 0; i < 4; i++){
            Help help = new Help();
            help.question = i + ".this is question";
            help.answer = "this is answer this is answer this is answer this is answer " +
                    "this is answer this is answer this is answer this is answer this is answer " +
                    "this is answer  ";
            list.add(help);
        }
        adapter = new HelpLvAdapter(this, list);
        lv.setAdapter(adapter);
    }
}
