// Stand-in for the cameras on the LAN that the camera SDK reaches. The cameras come from a data file,
// stubs/devices.json (or the file named by the system property bluenet.devices): ID, name, type,
// users (the first one is the admin), settings answered by key, and a folder standing for the TF card.
package com.bluenet.camManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceSimulator {
    /** Settings every camera starts with, by get key; the data file's own settings replace them. */
    private static final String DEFAULTS = "{\"8229\":{\"flip\":0,\"vbright\":50,\"vcontrast\":50,\"ircut\":0},"
            + "\"8216\":{\"motion_armed\":1,\"motion_sensitivity\":5,\"input_armed\":0,\"ioin_level\":0,\"iolinkage\":0,"
            + "\"iolinkage_level\":0,\"record\":1,\"alarm_audio\":1,\"pirenable\":0,\"mail\":0,\"alarmcleartime\":30,\"preset\":0},"
            + "\"10049\":{\"enable\":0,\"start\":\"00:00\",\"end\":\"23:59\"},\"10003\":{\"zone_arming\":0,\"devices\":[]},"
            + "\"9985\":{\"model\":\"BlueCam\",\"version\":\"1.0\"},\"32768\":{\"tf_total\":8192,\"tf_free\":4096}}";
    /** Set key to the get key whose setting it changes. */
    private static final Map<Integer, Integer> SET_TO_GET = new HashMap<Integer, Integer>();

    static {
        int[][] pairs = {{8215, 8216}, {10048, 10049}, {8226, 8225}, {32770, 32769}, {8213, 8214}, {8200, 8201},
                {10011, 10012}, {10047, 10046}, {8210, 8211}, {9986, 9998}};
        for (int[] p : pairs) {
            SET_TO_GET.put(p[0], p[1]);
        }
    }
    private static Map<String, Device> devices;
    private static File baseDir;

    public static class Device {
        public final String id;
        public final String name;
        public final int type;
        final JSONArray users;
        final JSONObject settings;
        final File tfDir;
        /** The sessions logged in to this camera. */
        final CopyOnWriteArrayList<BCamera> sessions = new CopyOnWriteArrayList<BCamera>();
        /** Bytes of talk audio received, and the last PTZ command. */
        public volatile long talkBytes;
        public volatile int lastPtz = -1;

        Device(JSONObject obj) throws JSONException {
            id = obj.getString("id");
            name = obj.getString("name");
            type = obj.getInt("type");
            users = obj.getJSONArray("users");
            settings = new JSONObject(DEFAULTS);
            JSONObject own = obj.optJSONObject("settings");
            for (Iterator<String> it = own == null ? null : own.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                settings.put(key, own.get(key));
            }
            tfDir = new File(baseDir, obj.optString("tf", "tf/" + id));
        }

        /** The admin user's name: the first of the camera's users. */
        public synchronized String adminUser() {
            return users.optJSONObject(0).optString("user");
        }

        /** The setting stored under the key, as JSON; "{}" when the camera has none. */
        public synchronized JSONObject setting(int key) {
            JSONObject obj = settings.optJSONObject(String.valueOf(key));
            if (obj == null) {
                obj = new JSONObject();
                try {
                    settings.put(String.valueOf(key), obj);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return obj;
        }

        /** Sets one field of a stored setting. */
        public synchronized void put(int key, String field, Object value) {
            try {
                setting(key).put(field, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Answers a get: the stored setting of the key; the TF card's alarm log and pictures. */
        synchronized String get(BCamera session, int key, String params) {
            JSONObject in = BCamera.json(params);
            if (key == 32772) {
                session.sendAlarmLog(alarmLog(in));
                return null;
            } else if (key == 8195) {
                return "{\"user\":\"" + adminUser() + "\"}";
            } else if (key == 24839) {
                session.sendAlarmImage(tfFile(in.optString("tf_filename")));
                return null;
            }
            return setting(key).toString();
        }

        /**
         * A file on the TF card by its name: recordings are in record/, alarm pictures in alarm/;
         * null for a name that is not there or leaves the card.
         */
        public File tfFile(String name) {
            if (name == null || name.contains("/") || name.contains("\\")) {
                return null;
            }
            File f = new File(tfDir, (name.endsWith(".jpg") ? "alarm/" : "record/") + name);
            return f.isFile() ? f : null;
        }

        /** Files of a TF-card folder whose names (yyyyMMdd_HHmmss_type.ext) start with the prefix, sorted. */
        List<File> tfFiles(String folder, String prefix) {
            List<File> list = new ArrayList<File>();
            File[] files = new File(tfDir, folder).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith(prefix)) {
                        list.add(f);
                    }
                }
            }
            Collections.sort(list);
            return list;
        }

        /** The alarms of one hour: an alarm picture, with the recording of the same name if the card has one. */
        private List<String[]> alarmLog(JSONObject in) {
            String prefix = String.format(Locale.US, "%04d%02d%02d_%02d", in.optInt("startYear"),
                    in.optInt("startMonth"), in.optInt("startDay"), in.optInt("startHour"));
            List<String[]> log = new ArrayList<String[]>();
            for (File pic : tfFiles("alarm", prefix)) {
                String base = pic.getName().substring(0, pic.getName().lastIndexOf('.'));
                List<File> rec = tfFiles("record", base + ".");
                log.add(new String[]{pic.getName(), rec.isEmpty() ? "" : rec.get(0).getName(),
                        String.valueOf(rec.isEmpty() ? 0 : rec.get(0).length())});
            }
            return log;
        }

        /** Recordings of one day, by the date in their names. */
        List<File> recordings(int year, int month, int day) {
            return tfFiles("record", String.format(Locale.US, "%04d%02d%02d_", year, month, day));
        }

        /**
         * Takes a set: its fields go into the setting that the matching get answers. The result is
         * 1 for success, but 0 for the doorbell control (32771).
         */
        synchronized int set(BCamera session, int key, String params) {
            JSONObject in = BCamera.json(params);
            if (key == 8194) {
                return changeUser(session, in.optString("user"), in.optString("pwd")) ? 1 : 0;
            } else if (key == 10004) {
                change433(in);
            } else if (key == 10005) {
                pair433(in.optInt("type", 1));
            } else if (key == 5) {
                put(8229, "flip", in.optInt("value"));
            } else if (key == 14) {
                put(8229, "ircut", in.optInt("value"));
            } else {
                int target = SET_TO_GET.containsKey(key) ? SET_TO_GET.get(key) : key;
                for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String field = it.next();
                    put(target, field, in.opt(field));
                }
            }
            return key == 32771 ? 0 : 1;
        }

        /** Gives the session's user a new name and password. */
        private boolean changeUser(BCamera session, String user, String pwd) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.optJSONObject(i);
                if (u.optString("user").equals(session.loginUser) && user.length() > 0) {
                    try {
                        u.put("user", user).put("password", pwd);
                    } catch (JSONException e) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        /** Changes the zone arming, or one 433 device (found by id): its switches, or deletes it. */
        private void change433(JSONObject in) {
            JSONObject list = setting(10003);
            if (in.has("zone_arming")) {
                put(10003, "zone_arming", in.optInt("zone_arming"));
                for (BCamera session : sessions) {
                    session.setZone_arming(in.optInt("zone_arming"));
                }
            }
            JSONArray devices = list.optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject d = devices.optJSONObject(i);
                if (in.has("id") && d.optInt("id") == in.optInt("id")) {
                    if (in.optInt("delete") == 1) {
                        devices.remove(i);
                        return;
                    }
                    for (String field : new String[]{"alarm_audio", "ptz", "alarmswitch", "name"}) {
                        if (in.has(field)) {
                            try {
                                d.put(field, in.opt(field));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        }

        /** Pairing: the next 433 device to send its code is learnt, as a device of the given type. */
        private void pair433(int type) {
            JSONArray devices = setting(10003).optJSONArray("devices");
            int id = 1;
            for (int i = 0; i < devices.length(); i++) {
                id = Math.max(id, devices.optJSONObject(i).optInt("id") + 1);
            }
            try {
                devices.put(new JSONObject().put("id", id).put("type", type).put("name", "")
                        .put("alarm_audio", 1).put("ptz", 0).put("alarmswitch", 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A press of the camera's doorbell button: an alarm of type 10 to every logged-in session. */
        public void pressDoorbell() {
            raiseAlarm(10);
        }

        /** Raises an alarm of the given type, with a snapshot, to every logged-in session. */
        public void raiseAlarm(int alarmType) {
            for (BCamera session : sessions) {
                session.onDeviceAlarm(alarmType);
            }
        }

        /** True when the user and password match one of the camera's users. */
        public synchronized boolean login(String user, String password) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.optJSONObject(i);
                if (u.optString("user").equals(user) && u.optString("password").equals(password)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The cameras found on the LAN, in the data file's order. */
    public static synchronized List<Device> search() {
        return new ArrayList<Device>(load().values());
    }

    public static synchronized Device find(String id) {
        return id == null ? null : load().get(id);
    }

    private static Map<String, Device> load() {
        if (devices == null) {
            devices = new LinkedHashMap<String, Device>();
            File file = new File(System.getProperty("bluenet.devices", "stubs/devices.json"));
            baseDir = file.getAbsoluteFile().getParentFile();
            try {
                JSONArray arr = new JSONArray(new String(BCamera.readAll(file), StandardCharsets.UTF_8));
                for (int i = 0; i < arr.length(); i++) {
                    Device d = new Device(arr.getJSONObject(i));
                    devices.put(d.id, d);
                }
            } catch (JSONException e) {
                System.err.println("bluenet: no camera data file " + file + ": " + e);
            }
        }
        return devices;
    }
}
