/*
 * Shows a fixed list of system messages with their times. onCreate finds the ListView, and
 * initData copies two parallel string arrays into lists for SystemNotifyAdapter. The back icon
 * finishes the activity.
 */
package com.renmero.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.githang.statusbar.StatusBarCompat;
import com.renmero.R;
import com.renmero.adapter.SystemNotifyAdapter;

import java.util.ArrayList;

/**
 * 系统消息的界面
 */
public class SystemNotrifyActivity extends AppCompatActivity {

    private ListView listView;
    private SystemNotifyAdapter systemNotifyAdapter;

    /**
     * Parallel to time: entry i of content is shown with entry i of time, and both arrays hold
     * eight entries.
     */
    String[] content={"您的提现申请已经通过，请注意查收！","系统于今晚维护，莫斯科对方能接受",
            "您的提现申请已经通过，请注意查收！","系统于今晚维护，莫斯科对方能接受"
    ,"您的提现申请已经通过，请注意查收！","系统于今晚维护，莫斯科对方能接受"
            ,"您的提现申请已经通过，请注意查收！","系统于今晚维护，莫斯科对方能接受"
    };
    String[] time={"17年03月16日","17年03月16日","17年03月16日","17年03月16日","17年03月16日","17年03月16日"
            ,"17年03月16日","17年03月16日"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notrify);
        StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);
        // The ListView must be found before initData, which sets its adapter.
        listView= (ListView) findViewById(R.id.listView);
        initData();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        ArrayList<String> contentList = new ArrayList<>();
        ArrayList<String> timeList = new ArrayList<>();
        // The loop is bounded by content.length, so time needs at least as many entries or time[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < content.length; i++) {
            contentList.add(content[i]);
            timeList.add(time[i]);
        }
        systemNotifyAdapter = new SystemNotifyAdapter(SystemNotrifyActivity.this,contentList,timeList);
        listView.setAdapter(systemNotifyAdapter);

    }
}
