/*
 * Connects a camera settings view to one BCamera looked up by id. initPresenter must run first to
 * set the camera field; until then, or if the lookup failed, every request method does nothing.
 * Query methods send a numeric key through getCameraParam, and update methods send a key plus a
 * string payload through setCameraParam. Replies arrive later through onGetParamsEvent and
 * onSetParamsEvent, which act only on events for this camera's handle and pass them to the view.
 * Work that sleeps or reconnects runs on poolExecutor, which comes from the base class along with
 * cameraManager and getIView.
 */
package com.camera.presenter;

import com.bluenet.camManager.BCamera;
import com.bluenet.util.LogUtil;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraSettingView;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettingPresenter extends BasePresenter<ICameraSettingView> {

    /**
     * The camera every request targets. Only initPresenter sets it, and it stays null if the
     * manager has no camera for the id.
     */
    private BCamera camera;

    /**
     * Holds the last reply to key 8193, parsed as JSON. Such replies are kept here instead of
     * being sent to the view.
     */
    private JSONObject netObj;

    /**
     * 初始化查询信息
     */
    public void initPresenter(String camID) {
        // The lookup may return null. The view is told to show the edit form only when both the
        // camera and the view exist.
        camera = cameraManager.getCamera(camID);
        if (camera != null) {
            if (getIView() != null)
                getIView().onShowEditCamInfo(camera);
        }
    }

    /**
     * 获取摄像头信息
     */
    public void getCameraInfo() {
        if (null != camera) {
            // Two requests go out back to back. Each reply comes back on its own through
            // onGetParamsEvent, so the view gets one onGetParamResult call per key.
            camera.getCameraParam(9985);
            camera.getCameraParam(32768);
        }
    }

    /**
     * 获取摄像头用户信息
     */
    public void getUserInfo() {
        if (null != camera) {
            camera.getCameraParam(8195);
        }
    }

    /**
     * 设置摄像头用户信息
     *
     * @param username 用户名
     * @param password 密码
     * @param user     用户参数
     */
    public void setUserInfo(String username, String password, String user) {

        if (null != camera) {
            // The bean is updated locally before the change is sent. If the camera then reports a
            // result other than 1, onSetParamsEvent only notifies the view, so the bean keeps
            // these values. On result 1 it saves the camera and reconnects.
            camera.getCameraBean().setUsername(username);
            camera.getCameraBean().setPassword(password);

            camera.setCameraParam(8194, user);
        }
    }

    /**
     * 编辑摄像头
     *
     * @param camera   摄像头
     * @param isCreate 是否需要重新登录
     */
    public void editCamera(final BCamera camera, final boolean isCreate) {
        // The parameter hides the field, so this works on whatever camera is passed in. The body
        // sleeps, so it runs on poolExecutor instead of the caller's thread.
        if (camera != null) {
            LogUtil.printLog("isCreate====" + isCreate);
            poolExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // The alias is pushed and key 9998 requested only when getStatus() returns
                    // 100. Otherwise the task goes straight to saving and, if asked, recreating
                    // the camera.
                    if (camera.getStatus() == 100) {
                        JSONObject result = new JSONObject();
                        try {
                            // The payload is a one-field JSON object, for example {"alias":"Door"}
                            // for a device named Door.
                            result.put("alias", camera.getCameraBean().getDevName());
                            camera.setCameraParam(9986, result.toString());
                            // Each request is followed by a 500 ms pause, so this block takes
                            // about one second. A JSON error or an interrupt skips the rest of the
                            // block, but updateCamera below still runs.
                            Thread.sleep(500);

                            camera.getCameraParam(9998);
                            Thread.sleep(500);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The camera is saved whatever its status. With isCreate true it is destroyed
                    // and created again, so the session restarts with the saved details.
                    cameraManager.updateCamera(camera);
                    if (isCreate) {
                        camera.destoryCamera();
                        camera.createCamera();
                    }

                }
            });

        }
    }

    /**
     * 获取摄像头wifi状态
     */
    public void getWifiStatus() {
        if (camera != null) {
            // As in getCameraInfo, both keys are answered separately through onGetParamsEvent.
            camera.getCameraParam(8211);
            camera.getCameraParam(8212);
        }
    }

    /**
     * 设置摄像头wifi参数
     *
     * @param wifi wifi参数
     */
    public void setWifiParam(String wifi) {
        if (camera != null) {
            camera.setCameraParam(8210, wifi);
        }
    }

    /**
     * 获取摄像头报警参数
     */
    public void getAlarmParam() {
        if (camera != null) {
            camera.getCameraParam(8216);
        }
    }

    /**
     * 获取摄像头报警时间参数
     */
    public void getAlarmTimeParam() {
        if (camera != null) {
            camera.getCameraParam(10049);
        }
    }

    /**
     * 设置摄像头报警时间参数
     *
     * @param param 报警时间参数
     */
    public void setAlarmTimeParam(String param) {
        if (camera != null) {
            camera.setCameraParam(10048, param);
        }
    }

    /**
     * 设置摄像头报警参数
     *
     * @param alarm_params 报警参数
     */
    public void setAlarmParam(String alarm_params) {
        if (camera != null) {
            camera.setCameraParam(8215, alarm_params);
        }
    }

    /**
     * 获取摄像头SD卡参数
     */
    public void getSdCardParam() {
        if (camera != null) {
            camera.getCameraParam(8225);
        }
    }

    /**
     * 设置摄像头SD卡参数
     *
     * @param storage_param SD卡参数
     */
    public void setSdCardParam(String storage_param) {
        if (camera != null) {
            camera.setCameraParam(8226, storage_param);
        }
    }

    /**
     * 获取摄像头录制时间
     */
    public void getRecordTimeParam() {
        if (camera != null) {
            camera.getCameraParam(32769);
        }
    }

    /**
     * 设置摄像头录制时间
     *
     * @param record_time 录制时间参数
     */
    public void setRecordTimeParam(String record_time) {
        if (camera != null) {
            camera.setCameraParam(32770, record_time);
        }
    }

    /**
     * 格式化SD卡
     */
    public void formartSdcard() {
        if (camera != null) {
            // Formatting is started by a set request with an empty payload. Its result reaches the
            // view through the last branch of onSetParamsEvent.
            camera.setCameraParam(8228, "");
        }
    }

    /**
     * 获取摄像头当前时间
     */
    public void getCameraTime() {
        if (camera != null) {
            camera.getCameraParam(8214);
        }
    }

    /**
     * 设置摄像头时间
     *
     * @param timer_params 时间参数
     */
    public void setCameraTime(String timer_params) {
        if (camera != null) {
            camera.setCameraParam(8213, timer_params);
        }
    }

    /**
     * 获取摄像头邮件
     */
    public void getCameraMail() {
        if (camera != null) {
            camera.getCameraParam(8201);
        }
    }

    /**
     * 设置摄像头邮件
     *
     * @param param 邮件参数
     */
    public void setCameraMail(String param) {
        if (camera != null) {
            camera.setCameraParam(8200, param);
        }
    }

    /**
     * 获取摄像头LAN信息
     */
    public void getLanParam() {
        if (camera != null) {
            camera.getCameraParam(10012);
        }
    }

    /**
     * 设置摄像头LAN信息
     *
     * @param param LAN参数
     */
    public void setLanParam(String param) {
        if (camera != null) {
            camera.setCameraParam(10011, param);
        }
    }

    /**
     * 获取摄像头LED信息
     */
    public void getLedParam() {
        if (camera != null) {
            camera.getCameraParam(10046);
        }
    }

    /**
     * 设置摄像头LED信息
     *
     * @param param LED参数
     */
    public void setLedParam(String param) {
        if (camera != null) {
            camera.setCameraParam(10047, param);
        }
    }

    /**
     * 获取摄像头433信息
     */
    public void getAlarm433List() {
        if (camera != null) {
            camera.getCameraParam(10003);
        }
    }

    /**
     * @param code 433 code
     */
    public void setAlarm433MatchCode(String code) {
        if (camera != null) {
            camera.setCameraParam(10005, code);
        }
    }

    /**
     * @param param 433参数
     */
    public void setAlarm433Param(String param) {
        if (camera != null) {
            camera.setCameraParam(10004, param);
        }
    }

    /**
     * 获取摄像头视频流
     *
     * @param render 渲染器
     */
    public void playStream(ShaderRender render) {
        if (camera != null) {
            // The render callback is registered before the stream is opened.
            camera.setStreamCallBack(render);
            camera.playStream(1);
        }
    }

    /**
     * 停止播放视频流
     */
    public void stopStream() {
        if (camera != null) {
            camera.closeStream();
        }
    }

    /**
     * 控制摄像头
     *
     * @param direction 控制命令
     */
    public void controlCamera(int direction) {
        if (camera != null) {
            camera.controlCamera(direction);
        }
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onSetParamsEvent(long camHandler, long key, int result) {
        // Events come in for any handle. Only events whose handle matches this presenter's camera
        // are handled, and nothing happens while the camera is null.
        if (camera != null && camHandler == camera.getCamHandler()) {
            // Key 8194 is the request that setUserInfo sends. The view hears the result first. On
            // result 1 the camera is saved and then reconnected on a worker thread.
            if (key == 8194L) {
                if (getIView() != null)
                    getIView().onSetParamResult(key, result);
                if (result == 1) {
                    cameraManager.updateCamera(camera);
                    poolExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // In practice this loop runs once. After a one-second sleep it reports
                            // status 0 for this handle to the manager, then destroys and recreates
                            // the camera and breaks. An interrupt is printed, and the loop sleeps
                            // again without counting.
                            int i = 0;
                            while (true) {
                                try {
                                    Thread.sleep(1000);
                                    i++;
                                    cameraManager.onCameraStatusEvent(camera.getCamHandler(), 0L);
                                    if (i == 1) {
                                        camera.destoryCamera();
                                        camera.createCamera();
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                }
            } else if (key == 32770L) {
                // Keys 32770, 10048 and 10047 are only logged, so their results never reach the
                // view. Every other key except 8194 goes to onSetParamResult.
                LogUtil.printLog("SET_RECORD_TIME_PARAM_KEY result == " + result);
            } else if (key == 10048L) {
                LogUtil.printLog("SET_ALARM_TIME_PARAM_KEY result == " + result);
            } else if (key == 10047L) {
                LogUtil.printLog("SET_BUZZER_PARAM_KEY result == " + result);
            } else {
                if (getIView() != null)
                    getIView().onSetParamResult(key, result);
            }
        }
    }

    @Override
    public void onGetParamsEvent(long camHandler, long key, String result) {
        if (camera != null && camHandler == camera.getCamHandler()) {
            // A reply to key 8193 is stored in netObj and not sent to the view. If parsing fails,
            // netObj keeps its previous value. For every other key the raw string goes to
            // onGetParamResult.
            if (key == 8193L) {

                try {
                    netObj = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if (getIView() != null)
                    getIView().onGetParamResult(key, result);
            }

        }
    }

}
