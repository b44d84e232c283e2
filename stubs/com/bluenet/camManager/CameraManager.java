// Stand-in for the camera SDK's manager (com.bluenet.camManager): the user's saved cameras, kept in
// the SDK's own preferences, and the listeners that it hands every camera's events to.
package com.bluenet.camManager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraManager {
    private static CameraManager instance;
    private final SharedPreferences prefs;
    private final List<BCamera> cameras = new CopyOnWriteArrayList<BCamera>();
    private final List<CameraEvent> listeners = new CopyOnWriteArrayList<CameraEvent>();
    private long nextHandler = 1;

    private CameraManager(Context context) {
        prefs = context.getSharedPreferences("bluenet_cameras", Context.MODE_PRIVATE);
        try {
            JSONArray arr = new JSONArray(prefs.getString("cameras", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                cameras.add(new BCamera(this, new CameraBean(o.getString("id"), o.optString("name"),
                        o.optString("user"), o.optString("password"), o.optInt("type")), nextHandler++));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized CameraManager getDeviceManager(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<BCamera> getCameraList() {
        return new ArrayList<BCamera>(cameras);
    }

    public BCamera getCamera(String camID) {
        for (BCamera camera : cameras) {
            if (camera.getCameraBean().getDevID().equals(camID)) {
                return camera;
            }
        }
        return null;
    }

    public BCamera getCamera(long camHandler) {
        for (BCamera camera : cameras) {
            if (camera.getCamHandler() == camHandler) {
                return camera;
            }
        }
        return null;
    }

    /** Searches the LAN: the cameras that answer, with ID, name and type (no user or password). */
    public List<CameraBean> searchDevices() {
        List<CameraBean> found = new ArrayList<CameraBean>();
        for (DeviceSimulator.Device d : DeviceSimulator.search()) {
            found.add(new CameraBean(d.id, d.name, "", "", d.type));
        }
        return found;
    }

    /** Saves a camera and opens its session; a known ID only has its saved data replaced. */
    public synchronized BCamera addCamera(String camID, String name, String user, String password, int type) {
        BCamera camera = getCamera(camID);
        if (camera == null) {
            camera = new BCamera(this, new CameraBean(camID, name, user, password, type), nextHandler++);
            cameras.add(camera);
        } else {
            camera.getCameraBean().setDevName(name);
            camera.getCameraBean().setUsername(user);
            camera.getCameraBean().setPassword(password);
        }
        save();
        camera.createCamera();
        return camera;
    }

    public synchronized void deleteCamera(BCamera camera) {
        camera.destoryCamera();
        cameras.remove(camera);
        save();
    }

    /** Saves the camera's bean as it is now. */
    public synchronized void updateCamera(BCamera camera) {
        save();
    }

    private void save() {
        JSONArray arr = new JSONArray();
        try {
            for (BCamera camera : cameras) {
                CameraBean b = camera.getCameraBean();
                arr.put(new JSONObject().put("id", b.getDevID()).put("name", b.getDevName()).put("user", b.getUsername())
                        .put("password", b.getPassword()).put("type", b.getDeviceType()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString("cameras", arr.toString()).apply();
    }

    public void registerEventListener(CameraEvent listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterEventListener(CameraEvent listener) {
        listeners.remove(listener);
    }

    /** Sets the camera's status and hands the change to every listener. */
    public void onCameraStatusEvent(long camHandler, long status) {
        BCamera camera = getCamera(camHandler);
        if (camera != null) {
            camera.setStatus((int) status);
        }
        for (CameraEvent l : listeners) {
            l.onCameraStatusChangeEvent(camHandler, (int) status);
        }
    }

    interface Event {
        void send(CameraEvent listener);
    }

    private final ExecutorService network = Executors.newSingleThreadExecutor();

    /** Runs a camera's answer on the SDK's network thread, in order. */
    void post(Runnable answer) {
        network.execute(answer);
    }

    /** Hands an event to every listener. */
    void fire(Event event) {
        for (CameraEvent l : listeners) {
            event.send(l);
        }
    }
}
