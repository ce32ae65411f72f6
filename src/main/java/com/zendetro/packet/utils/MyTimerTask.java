/*
 * A TimerTask that resends one packet through PtmPushManager on each run until it has been sent
 * count times, and then stops its timer on the next run. Before stopping, it removes the message's
 * timer from TimerManager. If the stored message's state is still 2 or below, it sets that state
 * to 0 and, while PacketWindows.ChatMsg_OPEN is set, opens the chat screen with state 0.
 */
package com.zendetro.packet.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendetro.ChatNewActivity1;
import com.zendetro.db.dao.MustSentMessageDao;
import com.zendetro.domain.TimerManager;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.PacketHeader;
import com.zendetro.packet.controller.PtmPushManager;
import com.zendetro.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自己的定时器
 */
public class MyTimerTask extends TimerTask {

    /** 时间间隔8s */
    public static final int TIMER_SPAN = 8 * 1000;
    private final String TAG = "MyTimerTask";
    private MustSentMessageDao msDao;

    private Context context;
    private int count;
    private Timer timer;
    private PacketHeader header;
    private TimerManager manager;

    /**
     * Counts runs: with count 3, runs 0, 1 and 2 send the packet and run 3 takes the final branch.
     */
    private int runCount;

    public MyTimerTask(Context context, int count, Timer timer, PacketHeader header, TimerManager manager) {
        this.count = count;
        this.timer = timer;
        this.header = header;
        this.context = context;
        this.manager = manager;
        msDao = new MustSentMessageDao(context);
    }

    public void run() {
        if (runCount >= count) {
            // The cast requires header to be a MustSentMessage; any other PacketHeader would throw
            // a ClassCastException here.
            MustSentMessage ms = (MustSentMessage) header;
            if (manager != null && ms != null && !TextUtils.isEmpty(ms.getUniqueId())) {
                manager.removeTimer(ms.getUniqueId());
                if (msDao.messageIsExits(ms.getUniqueId())) {
                    if (msDao.findMessageState(ms.getUniqueId()) <= 2) {
                        msDao.updateMessageState(ms.getUniqueId(), 0);
                        Logger.e(TAG, "msDao.findMessageState(ms.getUniqueId()):" + msDao.findMessageState(ms.getUniqueId()));

                        if (PacketWindows.ChatMsg_OPEN) {
                            Intent intent = new Intent(context, ChatNewActivity1.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("uniqueId", ms.getUniqueId());
                            intent.putExtra("state", 0);
                            // An Activity started from a Context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The timer is cancelled even when the checks above are skipped, so the packet is
            // never sent again after the final branch.
            timer.cancel();
            runCount = 0;
        } else {
            PtmPushManager.sendRequest(context, header);
        }
        runCount++;
    }

}
