/*
 * Keeps one process-wide ATRfidReader behind a reference count. getInstance2 builds the reader on
 * the first call from the module type saved in DeviceConfigManager, or probes through
 * checkAutoModule2 when that type matches no listed case. Later calls only raise the count and
 * return the same reader. checkAutoModule2 tries each RfidModuleType through checkModule2, which
 * keeps a new reader only if verifyModule succeeds, then saves the type it found. Each
 * getInstance2 that returned a reader should be paired with one release, which destroys the reader
 * once the count reaches zero.
 */
package com.ellevio.lib.dev;

import com.ellevio.lib.dev.rfid.ATRfid900MAReader;
import com.ellevio.lib.dev.rfid.ATRfidATX00S1Reader;
import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.DeviceConfigManager;
import com.ellevio.lib.system.device.type.RfidModuleType;

public class ATRfidManager {

    private static final String TAG = ATRfidManager.class.getSimpleName();

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 인스턴스
     */
    private static ATRfidReader reader = null;

    /**
     * 사용 카운트
     */
    private static int readerCount = 0;

    private static int scanCount = 0;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHOD
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 인스턴스를 반환한다. <br/>
     * <br/>
     * 인스턴스가 해제되기 전까지 해당 메소드를 호출할때마다 레퍼런스 카운트가 증가한다.
     *
     * @return 인스턴스
     */
    public static ATRfidReader getInstance2() {

        // 인스턴스가 없을 경우 UHF 모듈을 진단하여 인스턴스를 생성한다.
        if (reader == null) {
            // Only I900MA and ATX00S_1 build a reader here; the two unsupported types log an error
            // and return null without changing the count.
            DeviceConfigManager configManager = DeviceConfigManager.getInstance();
            RfidModuleType moduleType = configManager.getRfidModuleType();

            if (GlobalData.isEnabled(1)) {
                ATLog.info(TAG, "INFO. getInstance() - {%s}", moduleType);
            }

            switch (moduleType) {
                case I900MA:
                    reader = new ATRfid900MAReader();
                    readerCount++;
                    break;
                case ATX00S_1:
                    reader = new ATRfidATX00S1Reader();
                    readerCount++;
                    break;
                case AT9200P_1:
                    ATLog.error(TAG, "ERROR. getInstance() - Not supported AT9200 reader");
                    break;
                case AT6EM_1:
                    ATLog.error(TAG, "ERROR. getInstance() - Not supported AT6EM reader");
                    break;
                default:
                    // checkAutoModule2 already assigns reader and increments readerCount, so this
                    // case must not increment again; it yields null when no module verifies.
                    reader = checkAutoModule2();
                    break;
            }
        } else {
            // Example: two callers each call getInstance2, so the count goes 1 then 2; one release
            // drops it to 1 and keeps the reader.
            readerCount++;

            if(GlobalData.isEnabled(1)) {
                ATLog.info(TAG, "INFO. getInstance() - {%d}", readerCount);
            }
        }

        return reader;
    }

    /**
     * Manager를 해제.<br/>
     * 레퍼런스 카운트가 1 감소하며, 레퍼런스 카운트가 0일때 객체가 해제된다.
     */
    public static void release() {
        if (reader != null) {
            if(GlobalData.isEnabled(1)) {
                ATLog.debug(TAG, "INFO. onDestroy() - {%s}", reader.getActionState());
            }

            // 인스턴스가 있고, Read 상태일 때 Read 서비스 종료 시킨다.
            if (reader.getActionState() != ActionState.Stop) {
                // This runs before the count is checked, so any release stops a running action
                // even while other holders still keep the reader.
                reader.stopAction();
            }
        }

        // 레퍼런스 카운트 감소
        readerCount--;

        // 레퍼런스 카운트가 0 이하일 때 Manager 인스턴스를 해체한다.
        if ((readerCount <= 0) && (reader != null)) {
            // destroy2 clears the event listeners; nulling reader makes the next getInstance2 read
            // the config again and build a new reader.
            reader.destroy2();
            reader = null;
        }

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "INFO. onDestroy(%s)", readerCount);
        }
    }

    /**
     * 자동으로 UHF 모듈을 Check하여 해당 객체를 반환한다.
     *
     * @return UHF 인스턴스
     */
    public static ATRfidReader checkAutoModule2() {

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "+++INFO. checkAutoModule()");
        }

        ATRfidReader instance = null;

        DeviceConfigManager configManager = DeviceConfigManager.getInstance();
        // Probes in enum declaration order and stops at the first type that verifies.
        for (RfidModuleType module : RfidModuleType.values()) {
            instance = checkModule2(module);
            if (instance != null) {
                // Saving the found type lets a later getInstance2 build that reader directly
                // instead of probing again.
                configManager.setRfidModuleType(module);
                configManager.save2();

                reader = instance;
                readerCount++;

                ATLog.info(TAG, "---INFO. checkAutoModule() - {%s}", module);

                return instance;
            }
        }

        ATLog.error(TAG, "ERROR. checkAutoModule() - Not found UHF module");

        return null;
    }

    /**
     * UHF 모듈명을 체크하여 해당 객체를 반환한다.
     *
     * @param type    UHF 모듈명
     * @return UHF 인스턴스
     */
    public static ATRfidReader checkModule2(RfidModuleType type) {

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "+++INFO. checkModule(%s)", type);
        }

        ATRfidReader instance = null;

        // Leaves reader and readerCount untouched; the caller decides whether to keep the returned
        // instance.
        switch (type) {
            case I900MA:
                instance = new ATRfid900MAReader();
                break;
            case ATX00S_1:
                instance = new ATRfidATX00S1Reader();
                break;
            case AT9200P_1:
                ATLog.error(TAG, "ERROR. checkModule(%s) - Not supported AT9200 reader", type);
                return null;
            case AT6EM_1:
                ATLog.error(TAG, "ERROR. checkModule(%s) - Not supported AT6EM reader", type);
                return null;
            default:
                ATLog.error(TAG, "ERROR. checkModule(%s) - Unknown module type", type);
                return null;
        }

        // verifyModule is the subclass's check that identifies the module; a reader that fails it
        // is dropped and null is returned.
        if (!instance.verifyModule()) {
            ATLog.error(TAG, "ERROR. checkModule(%s) - Failed to check module", type);
            return null;
        }

        if(GlobalData.isEnabled(1)) {
            ATLog.info(TAG, "---INFO. checkModule(%s)", type);
        }

        return instance;
    }
}
