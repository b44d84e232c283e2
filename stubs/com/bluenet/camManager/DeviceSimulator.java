// Stand-in for the cameras on the LAN that the camera SDK reaches. The cameras come from a data file,
// stubs/devices.json (or the file named by the system property bluenet.devices): ID, name, type,
// users (the first one is the admin), settings answered by key, and a folder standing for the TF card.
package com.bluenet.camManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceSimulator {
    private static Map<String, Device> devices;
    private static File baseDir;

    public static class Device {
        public final String id;
        public final String name;
        public final int type;
        final JSONArray users;
        final JSONObject settings;
        final File tfDir;

        Device(JSONObject obj) throws JSONException {
            id = obj.getString("id");
            name = obj.getString("name");
            type = obj.getInt("type");
            users = obj.getJSONArray("users");
            settings = obj.optJSONObject("settings") != null ? obj.getJSONObject("settings") : new JSONObject();
            tfDir = new File(baseDir, obj.optString("tf", "tf/" + id));
        }

        /** The admin user's name: the first of the camera's users. */
        public synchronized String adminUser() {
            return users.optJSONObject(0).optString("user");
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
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                while (n < buf.length) {
                    n += in.read(buf, n, buf.length - n);
                }
                in.close();
                JSONArray arr = new JSONArray(new String(buf, "UTF-8"));
                for (int i = 0; i < arr.length(); i++) {
                    Device d = new Device(arr.getJSONObject(i));
                    devices.put(d.id, d);
                }
            } catch (IOException | JSONException e) {
                System.err.println("bluenet: no camera data file " + file + ": " + e);
            }
        }
        return devices;
    }
}
