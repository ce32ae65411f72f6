/*
 * Builds MustSentMessage objects for outgoing content and for progress pushes. Each one gets the
 * next sequence id from AtomicIntegerUtil. Its total length is the GBK byte count of its body plus
 * 12, and if the encoding fails the length is left unset.
 */
package com.zendetro.packet.utils;

import com.zendetro.packet.MustSentMessage;
import com.zendetro.utils.AtomicIntegerUtil;
import com.zendetro.utils.UserInfo;

import java.io.UnsupportedEncodingException;

public class MustSentJsonFactory {

    public static MustSentMessage getMessage(String targetID, String uniqueId, String jsonContent, String filePath) {
        MustSentMessage msg = new MustSentMessage();
        msg.setCommand_Id(16777225);
        msg.setSequence_Id(AtomicIntegerUtil.getIncrementID());
        msg.setFrom(UserInfo.userId);
        msg.setUniqueId(uniqueId);
        msg.setTargetId(targetID);
        // The date is the part of uniqueId before the first underscore, so "a_b" gives "a"; an id
        // with no underscore is used whole.
        msg.setDate(uniqueId.split("_")[0]);
        msg.setState(1);
        msg.setType(0);
        msg.setContent(jsonContent);
        msg.setPath(filePath);
        msg.setMsg(msg.toString());
        try {
            // This length uses toString after setMsg has run, so it counts the text as it stands
            // after that call.
            msg.setTotal_Length(msg.toString().getBytes("GBK").length + 12);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取当前状态推送的信息
     * @param uniqueId 唯一识别码
     * @param commandId commandId
     * @param processState 状态
     * @param isRead 是否读取了
     * @return
     */
    public static MustSentMessage getProcess(String uniqueId, int commandId, int processState, int isRead) {
        MustSentMessage msg = new MustSentMessage();
        msg.setCommand_Id(commandId);
        msg.setSequence_Id(AtomicIntegerUtil.getIncrementID());
        msg.setUniqueId(uniqueId);
        String process;
        if (isRead != -1) {
            //联系人消息推送进程 读取消息
            process = "{\"uniqueId\":\"" + uniqueId + "\",\"msgtrace\":" + (processState - 1) + ",\"read\":" + (isRead != 0) + "}";
        } else {
            // Passing -1 for isRead leaves the read field out of the JSON.
            process = "{\"uniqueId\":\"" + uniqueId + "\",\"msgtrace\":" + (processState - 1) + "}";
        }
        msg.setProcess(process);
        try {
            msg.setTotal_Length(msg.getProcess().getBytes("GBK").length + 12);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
