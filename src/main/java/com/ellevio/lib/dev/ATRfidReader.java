package com.ellevio.lib.dev;

import android.os.Handler;
import android.os.Message;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.event.RfidReaderEventManager;
import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.arguments.AccessResultEventArgs;
import com.ellevio.lib.dev.rfid.arguments.ReadTagEventArgs;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;

/**
 * Base class for RFID readers. Subclasses report changes through the notify methods, which post to
 * a Handler so that listeners are called on the thread whose Looper created the reader.
 */
public abstract class ATRfidReader implements Handler.Callback {

    private static final String TAG = ATRfidReader.class.getSimpleName();

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 이벤트 관리자
     */
    private RfidReaderEventManager eventManager;

    /**
     * 핸들러
     */
    private Handler handler;

    /**
     * 접속 상태
     */
    private ConnectionState connectionState;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ATRfidReader() {
        this.eventManager = new RfidReaderEventManager();
        // new Handler(this) binds to the calling thread's Looper, so the reader must be
        // constructed on a thread that has a Looper, such as the main thread.
        this.handler = new Handler(this);
        this.connectionState = ConnectionState.Disconnected;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 접속 상태를 반환한다.
     *
     * @return 접속 상태
     */
    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHOD
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 해제
     */
    public void destroy2() {
        // Only the listeners are cleared here; closing the connection is left to disconnect2.
        this.eventManager.clearListeners();

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. destroy()");
        }
    }

    /**
     * 연결.
     *
     * @return 성공여부
     */
    public abstract boolean connect2();

    /**
     * 연결 해제.
     */
    public abstract void disconnect2();

    /**
     * Action 상태를 반환한다.
     */
    public abstract ActionState getActionState();

    /**
     * Action 상태를 변경한다.
     *
     * @return 작업결과
     */
    public abstract ResultCode startAction();

    /**
     * Action 상태를 변경한다.
     *
     * @return 작업결과
     */
    public abstract ResultCode pauseAction();

    /**
     * Action 상태를 변경한다.
     *
     * @return 작업결과
     */
    public abstract ResultCode stopAction();

    /**
     * 이벤트 리스너 추가.
     *
     * @param listener 이벤트 리스너
     */
    public void addEventListener(RfidReaderEventListener listener) {
        this.eventManager.addListener(listener);
    }

    /**
     * 이벤트 리스너 삭제.
     *
     * @param listener 이벤트 리스너
     */
    public void removeEventListener(RfidReaderEventListener listener) {
        // Any running action is stopped before the listener is removed, so a listener does not
        // stop getting results partway through an action.
        if (getActionState() != ActionState.Stop) {
            stopAction();
        }

        this.eventManager.removeListener(listener);
    }

    /**
     * 시리얼 넘버를 읽어온다.
     *
     * @return 시리얼 넘버
     */
    public abstract String getSerialNumber() throws ATRfidReaderException;

    /**
     * 송신 전력값을 읽어온다.
     *
     * @return 송신 전력값
     */
    public abstract int getTransmitPower() throws ATRfidReaderException;

    /**
     * 입력 가능한 송신 전력 범위를 읽어온다.
     *
     * @return 범위 정보
     */
    public abstract RangeValue getPowerRange2() throws ATRfidReaderException;

    /**
     * 감도값을 읽어온다.
     *
     * @return 감도값
     */
    public abstract int getSensitivity() throws ATRfidReaderException;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENT HANDLER
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        switch (msg.what) {
            case 1000: // 접속 상태 변경
                this.eventManager.notifyReaderStateChanged(this, (ConnectionState) msg.obj);
                result = true;
                break;
            case 1001: // 동작 상태 변경
                this.eventManager.notifyReaderActionChanged(this, (ActionState) msg.obj);
                result = true;
                break;
            case 1002: // 태그 읽기
                ReadTagEventArgs readArgs = (ReadTagEventArgs)msg.obj;
                // Raw RSSI is in tenths, for example 655 becomes 65.5. The antenna value is
                // multiplied by 2.8125, so 32 becomes 90.0.
                this.eventManager.notifyReaderReadTag(this, readArgs.getTagId(), readArgs.getRssi() / 10.0f, readArgs.getAntenna() * 2.8125f);
                result = true;
                break;
            case 1003: // 동작 결과
                AccessResultEventArgs accessArgs = (AccessResultEventArgs)msg.obj;
                // Uses the same RSSI and antenna scaling as the tag read case above.
                this.eventManager.notifyReaderResult(this, accessArgs.getResultCode(), accessArgs.getActionState(), accessArgs.getTagId(), accessArgs.getData(), accessArgs.getRssi() / 10.0f, accessArgs.getAntenna() * 2.8125f);
                result = true;
                break;
        }

        // Returns false for unknown message codes so the Handler's own handling can still run.
        return result;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PROTECTED METHOD
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * UHF 모듈을 식별한다.
     *
     * @return 식별 결과
     */
    protected abstract boolean verifyModule();

    /**
     * 접속상태 변경을 통지한다.
     *
     * @param state 접속상태
     */
    protected void notifyConnectionState(ConnectionState state) {

        // Repeated notifications with the same state are dropped, so listeners see only real
        // changes; the field is updated before the message is posted.
        if (this.connectionState == state) {
            return;
        }

        this.connectionState = state;

        this.handler.sendMessage(this.handler.obtainMessage(1000, state));
    }

    /**
     * 동작상태 변경을 통지한다.
     *
     * @param state 동작 상태
     */
    protected void notifyActionState(ActionState state) {
        // Unlike connection state, action state is posted every time, even when it has not
        // changed.
        this.handler.sendMessage(this.handler.obtainMessage(1001, state));
    }

    /**
     * 태그읽기 이벤트를 통지한다.
     *
     * @param tagId      태그 ID
     * @param rssi       RSSI
     * @param antenna    안테나
     */
    protected void notifyReadTag(String tagId, int rssi, int antenna) {
        this.handler.sendMessage(this.handler.obtainMessage(1002, new ReadTagEventArgs(tagId, rssi, antenna)));
    }

    /**
     * 동작결과 이벤트를 통지한다.
     *
     * @param resultCode    동작결과
     * @param actionType    동작상태
     * @param tagId         태그 ID
     * @param data          사용자 데이터
     * @param rssi          RSSI
     * @param antenna       안테나
     */
    protected void notifyAccessResult(ResultCode resultCode, ActionState actionType, String tagId, String data, int rssi, int antenna) {
        this.handler.sendMessage(this.handler.obtainMessage(1003, new AccessResultEventArgs(resultCode, actionType, tagId, data, rssi, antenna)));
    }

    /**
     * 현재 단말기에서 사용중인 Serial Port명을 반환한다.
     *
     * @return  Port명
     */
    protected String getPortName2() {

        // Returns an empty string for device types that are not listed, so callers must check for
        // an empty port name.
        String portName = "";

        ATDeviceType deviceType = ATDeviceManager.getDeviceType();
        switch (deviceType) {
            // AT312 and XCRF1003 share the same serial port.
            case AT312:
            case XCRF1003:
                portName = "/dev/ttyMT1";
                break;
            case AT911:
                portName = "/dev/ttyS3";
                break;
            case AT911N:
                portName = "/dev/ttyS4";
                break;
            default:
                ATLog.error(TAG, "ERROR. getPortName() - Not supported device [%s]", deviceType);
                return portName;
        }

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. getPortName() - [%s]", portName);
        }

        return portName;
    }
}
