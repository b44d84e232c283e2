/*
 * Holds one 433 alarm device parsed from a JSON object; the fields are set once in the constructor
 * and only read afterwards.
 */
package com.camera.bean;

import org.json.JSONObject;

/**
 *@描述：433报警设备（10003 列表中的一项）
 */
public class Alarm433Model {
    private int id;
    private int alarm433Type;
    private String alarm433name;
    private int alarm_audio;
    private int ptz;
    private int alarmswitch;

    public Alarm433Model(JSONObject obj) {
        // optInt gives 0 for a missing or non-numeric key and optString gives an empty string, so
        // no key is required.
        id = obj.optInt("id");
        alarm433Type = obj.optInt("type");
        alarm433name = obj.optString("name");
        alarm_audio = obj.optInt("alarm_audio");
        ptz = obj.optInt("ptz");
        alarmswitch = obj.optInt("alarmswitch");
    }

    public int getId() { return id; }
    public int getAlarm433Type() { return alarm433Type; }
    public String getAlarm433name() { return alarm433name; }
    public int getAlarm_audio() { return alarm_audio; }
    public int getPtz() { return ptz; }
    public int getAlarmswitch() { return alarmswitch; }
}
