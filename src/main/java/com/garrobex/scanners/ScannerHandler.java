/*
 * Maps a device name to an integer type code, builds the matching Scanner subclass and then relays
 * the ScannerCommands calls to it. The constructor runs detectScannerType, creates m_Scanner from
 * the code it returns and caches m_Scanner.getScannerType() in mScannerType. Calls that every
 * device supports are forwarded to m_Scanner directly. Calls that only some devices support switch
 * on mScannerType and cast m_Scanner to the subclass for that code. StartConfig copies a
 * ScannerParams into the scanner's own scan_params and then chooses a soft or a full
 * configuration. The static gLogger is shared by every instance and is replaced by each
 * constructor call.
 */
package com.garrobex.scanners;

import android.content.Context;

import com.garrobex.loggerlib.Logger;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.util.ArrayList;
import org.apache.http.util.ByteArrayBuffer;

public class ScannerHandler implements ScannerCommands {
	/**
	 * Static, so all handlers share one logger; each constructor overwrites it with its own logger
	 * argument, so the handler built last decides where every handler logs.
	 */
	public static Logger gLogger = new Logger();
	/**
	 * Assigned once in the constructor. Every branch of the constructor's switch assigns it,
	 * including default.
	 */
	Scanner m_Scanner = null;
	/**
	 * Starts at -1 and is then copied from the built scanner's getScannerType(). The switches
	 * below compare it with detectScannerType codes and cast m_Scanner on that basis.
	 */
	int mScannerType = -1;
	/**
	 * Only the constructors for codes 23, 31, 32, 37 and 104 receive this context.
	 */
	Context mContext = null;

	public ScannerHandler(String ScannerAddr, String ScannerName,
			String WinName, ScannerCallbacks sCallback, int mode, Logger logger,
			Context context) {
		// Replaces the shared static logger before anything is logged, so the version line below
		// already goes to the caller's logger.
		gLogger = logger;
		gLogger.putt("\nscanners lib ver: %s\n", "1.50e");
		mContext = context;

		// Only mode 2 counts as classic. The flag changes detection in one way only: generic
		// Scanfob names then skip code 3 and can resolve to code 21.
		final boolean isClassicDevice = (mode == 2);
		gLogger.putt("createScanner\n");

		// First match wins inside detectScannerType. For example, "Scanfob-j01" hits
		// isDeviceScanfob4000i before any generic Scanfob test and yields 26.
		int scannerType = detectScannerType(ScannerName, isClassicDevice);
		
		gLogger.putt("***** Scanner type: %d [%s] %s ******\n", scannerType,
				ScannerAddr, ScannerName);

		// Codes 34 and 101 have no case here, and detectScannerType never returns them. Any
		// unknown code falls to default, which builds the same base Scanner as code 0.
		switch (scannerType) {
		case 0:
			m_Scanner = new Scanner(ScannerAddr, ScannerName, sCallback, mode);
			break;
		case 1:
			m_Scanner = new KDC200Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 2:
			m_Scanner = new RestockScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 3:
			m_Scanner = new ScanfobScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 4:
			m_Scanner = new FS900Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 5:
			m_Scanner = new IDBlueScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 6:
			m_Scanner = new ScanfobUHFScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 7:
			m_Scanner = new ScanfobHFScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 8:
			m_Scanner = new IP30Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 9:
			m_Scanner = new WaveTrendScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 10:
			m_Scanner = new Digiweigh101Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 11:
			m_Scanner = new Digiweigh102Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 12:
			m_Scanner = new Primescales101Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 13:
			m_Scanner = new iRuntScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 14:
			m_Scanner = new RuntasaurusScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 15:
			m_Scanner = new CHS7Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 16:
			m_Scanner = new Scanfob2DiScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 17:
			m_Scanner = new UhfReader1128Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 18:
			m_Scanner = new UhfReader1153Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 19:
			m_Scanner = new VWandScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 20:
			m_Scanner = new ScanfobQIDScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 21:
			m_Scanner = new ScanfobBLEScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 22:
			m_Scanner = new U1862Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 23:
			m_Scanner = new RS4Scanner(ScannerAddr, ScannerName, sCallback,
					mode, mContext);
			break;
		case 24:
			m_Scanner = new EUAScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 25:
			m_Scanner = new CS3070Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 26:
			m_Scanner = new Scanfob4000iScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 27:
			m_Scanner = new Scanfob2002iScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 28:
			m_Scanner = new LaserchampScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 29:
			m_Scanner = new DISTOLeicaScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 30:
			m_Scanner = new BlueSnapGPSScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 31:
			m_Scanner = new NF2Scanner(ScannerAddr, ScannerName, sCallback,
					mode, mContext);
			break;
		case 32:
			m_Scanner = new idChampDX1Scanner(ScannerAddr, ScannerName,
					sCallback, mode, mContext);
			break;
		case 33:
			m_Scanner = new BlueSnapRTSScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 35:
			m_Scanner = new iTagScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 36:
			m_Scanner = new NF3Scanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 37:
			m_Scanner = new NF4Scanner(ScannerAddr, ScannerName,
					sCallback, mode, mContext);
			break;
		case 38:
			m_Scanner = new EUBScanner(ScannerAddr, ScannerName,
					sCallback, mode);
			break;
		case 100:
			m_Scanner = new WiSnapScanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 102:
			m_Scanner = new CFRu5103Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 103:
			m_Scanner = new CFRu5106Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		case 104:
			m_Scanner = new BlueSnapSetupScanner(ScannerAddr, ScannerName,
					sCallback, mode, mContext);
			break;
		case 105:
			m_Scanner = new CFRu5109Scanner(ScannerAddr, ScannerName, sCallback,
					mode);
			break;
		default:
			m_Scanner = new Scanner(ScannerAddr, ScannerName, sCallback, mode);
			break;
		}

		// The type is read back from the built object rather than taken from scannerType. All
		// later switches therefore follow whatever code the subclass reports.
		mScannerType = m_Scanner.getScannerType();
	}

	/**
	 * Detects the scanner type from the device name.
	 */
	public static int detectScannerType(String DeviceName,
			boolean isClassicDevice) {
		// A null name maps to 0, which gives the plain base Scanner.
		if (DeviceName == null) {
			return 0;
		}
		// Order matters because several tests overlap. These four prefix or substring tests run
		// before the generic Scanfob test, and isDeviceScanfob also excludes their patterns. For
		// example, "Scanfob-!" names reach 27 here and never 3.
		if (isDeviceCS3070(DeviceName))
			return 25;
		if (isDeviceScanfob4000i(DeviceName))
			return 26;
		if (isDeviceScanfob2002i(DeviceName))
			return 27;
		if (isDeviceLaserchamp(DeviceName))
			return 28;
		if (isDeviceKDC200(DeviceName))
			return 1;
		if (isDeviceRestock(DeviceName))
			return 2;
		// The UHF, HF and 2Di variants are checked before the generic Scanfob test. A name such as
		// "Scanfob-UHF7" therefore resolves to 6.
		if (isDeviceScanfobUHF(DeviceName))
			return 6;
		if (isDeviceScanfobHF(DeviceName))
			return 7;
		if (isDeviceScanfob2Di(DeviceName))
			return 16;
		// In classic mode (mode 2) this test is skipped, so a name like "Scanfob-1234" keeps
		// falling through to the classic check further down and returns 21 instead of 3.
		if (isDeviceScanfob(DeviceName) && !isClassicDevice)
			return 3;
		if (isDeviceFS900(DeviceName))
			return 4;
		if (isDeviceIdBlue(DeviceName))
			return 5;
		if (isDeviceIP30(DeviceName))
			return 8;
		if (isDeviceCHS7(DeviceName))
			return 15;
		// CHS7 is tested before WaveTrend and the scales, but none of these patterns overlap, so
		// their order here does not change any result.
		if (isDeviceWaveTrend(DeviceName))
			return 9;
		if (isDeviceDigiweigh101(DeviceName))
			return 10;
		if (isDeviceDigiweigh102(DeviceName))
			return 11;
		if (isDevicePrimescales101(DeviceName))
			return 12;
		// A name ending in "-1128" or "-1153" is caught here before the iRunt prefix test. For
		// example, "iRunt-1128" returns 17, not 13.
		if (isDeviceUhf1128(DeviceName))
			return 17;
		if (isDeviceUhf1153(DeviceName))
			return 18;
		if (isDeviceiRunt(DeviceName))
			return 13;
		if (isDeviceRuntasaurus(DeviceName))
			return 14;
		// WiSnap is tested before BlueSnap. isDeviceBlueSnap rejects any name containing "RTS",
		// and those names go on to code 33. A name containing both "BlueSnap" and "GPS-" still
		// stops here with 104, because this test comes before the GPS test.
		if (isDeviceWiSnap(DeviceName))
			return 100;
		if (isDeviceBlueSnap(DeviceName))
			return 104;
		if (isDeviceVWand(DeviceName))
			return 19;
		// EUA matches entry 6 only at position 0, while the QID test accepts entry 6 anywhere. A
		// name that starts with that entry therefore returns 24, not 20.
		if (isDeviceEUA(DeviceName))
			return 24;
		if (isDeviceEUB(DeviceName))
			return 38;
		if (isDeviceScanfobQID(DeviceName))
			return 20;
		// Reached in classic mode by generic names, and in either mode by names that
		// isDeviceScanfob rejected. Any such name still containing "Scanfob-" or "OPN2006" becomes
		// 21.
		if (isClassicDevice
				&& (DeviceName.indexOf("Scanfob-") >= 0 || DeviceName
						.indexOf("OPN2006") >= 0))
			return 21;
		if (isDeviceU1862(DeviceName))
			return 22;
		// RS4 is tested before the Ru51xx family. A name starting with "RSA" goes to 102 unless an
		// earlier test already claimed it.
		if (isDeviceRS4(DeviceName))
			return 23;
		if (isDeviceCfRu5103(DeviceName))
			return 102;
		if (isDeviceCfRu5106(DeviceName))
			return 103;
		// Any name containing "5109" lands here, provided no earlier pattern matched it first.
		if (isDeviceCfRu5109(DeviceName))
			return 105;
		if (isDeviceDISTO(DeviceName))
			return 29;
		if (isDeviceBlueSnapGPS(DeviceName))
			return 30;
		if (isDeviceNF2(DeviceName))
			return 31;
		if (isDeviceDX1(DeviceName))
			return 32;
		if (isDeviceBlueSnapRTS(DeviceName))
			return 33;
		if (isDeviceITAG(DeviceName))
			return 35;
		// "OEM200", or "NF3" together with "idChamp", returns 36. Only then is "NF4" anywhere in
		// the name tested for 37.
		if (isDeviceOEM200(DeviceName))
			return 36;
		if (isDeviceNF4(DeviceName))
			return 37;

		// No pattern matched, so the name gets the base Scanner code, the same result as a null
		// name.
		return 0;
	}

	public static boolean isRfidScanner(String DeviceName,
			boolean isClassicDevice) {

		// Runs the full detection, with its order and classic-mode rules, and then classifies the
		// resulting code.
		boolean ret = false;
		int deviceType = detectScannerType(DeviceName, isClassicDevice);
		// True only for the codes listed. For example, 3 (generic Scanfob), 36 and 104 all return
		// false.
		switch (deviceType) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
		case 31:
		case 32:
		case 37:
		case 38:
		case 102:
		case 103:
		case 105:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	public static final boolean isDeviceScanfobUHF(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Substring matches anywhere in the name, including entry 1 of the BLE name table.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[1]) >= 0
				|| DeviceName.indexOf("Scanfob-UHF") >= 0
				|| DeviceName.indexOf("Scanfob-Ui") >= 0
				|| DeviceName.indexOf("TERTIUM_BB") >= 0 || DeviceName
				.indexOf("ICEKEY UHF") >= 0);
	}

	public static final boolean isDeviceScanfobHF(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Entry 0 of the BLE name table is accepted anywhere here, while isDeviceSNF accepts it
		// only as a prefix.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[0]) >= 0 || DeviceName
				.indexOf("Scanfob-HF") >= 0 || DeviceName.indexOf("Scanfob-Ni") >= 0);
	}

	public static final boolean isDeviceScanfob2Di(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "Scanfob-i" also matches any longer name that begins with those characters after the
		// prefix, wherever it appears.
		return (DeviceName.indexOf("Scanfob-i") >= 0
				|| DeviceName.indexOf("Scanfob-3002i") >= 0 || DeviceName
					.indexOf("OPN-3002i") >= 0);
	}

	public static final boolean isDeviceScanfob(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// The name must contain one of three base patterns, be at most 25 characters long and
		// contain none of the listed variant markers. For example, "Scanfob-1234" (12 characters)
		// passes, "Scanfob-HF01" fails, and a 26-character name fails on length.
		return ((DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[5]) >= 0 || DeviceName
				.indexOf("Scanfob-") >= 0) || DeviceName.indexOf("OPN2006") >= 0)
				&& (DeviceName.length() <= 25)
				&& (DeviceName.indexOf("Scanfob-!") == -1)
				&& (DeviceName.indexOf("Scanfob-q") == -1)
				&& (DeviceName.indexOf("Scanfob-UHF") == -1)
				&& (DeviceName.indexOf("Scanfob-HF") == -1)
				&& (DeviceName.indexOf("Scanfob-i") == -1)
				&& (DeviceName.indexOf("Scanfob-j") == -1)
				&& (DeviceName.indexOf("Scanfob-Ni") == -1)
				&& (DeviceName.indexOf("Scanfob-Ui") == -1)
				&& (DeviceName.indexOf("Scanfob-CS3070") == -1);
	}

	public static boolean isDeviceCS3070(String DeviceName) {
		if (DeviceName == null)
			return false;
		// Needs the marker and a length over 25. "Scanfob-CS3070-" is itself 15 characters, so at
		// least 11 more are required. This mirrors the 25-character cap in isDeviceScanfob, so the
		// two tests never both accept a name.
		return ((DeviceName.indexOf("Scanfob-CS3070-") >= 0) && (DeviceName
				.length() > 25));
	}

	public static boolean isDeviceScanfob2002i(String DeviceName) {
		if (DeviceName == null)
			return false;
		// indexOf == 0 makes this a prefix test; "Scanfob-!" appearing later in the name does not
		// count.
		return (DeviceName.indexOf("Scanfob-!") == 0);
	}

	public static boolean isDeviceScanfob4000i(String DeviceName) {
		if (DeviceName == null)
			return false;
		// Prefix test, like the one above; "Scanfob-j" must open the name.
		return (DeviceName.indexOf("Scanfob-j") == 0);
	}

	public static boolean isDeviceLaserchamp(String DeviceName) {
		if (DeviceName == null)
			return false;
		// "Cordless" anywhere in the name is enough, so this test accepts more than the product
		// marker alone.
		return (DeviceName.indexOf("LaserChamp") >= 0 || DeviceName
				.indexOf("Cordless") >= 0);
	}

	public static boolean isDeviceSPPBridge(String DeviceName) {
		if (DeviceName == null)
			return false;
		// Broader than isDeviceBlueSnap: names containing "RTS" or "GPS-" also pass here as long
		// as "BlueSnap" appears.
		return ((DeviceName.indexOf("BlueSnap") >= 0));
	}

	public static final boolean isDeviceRestock(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		return (DeviceName.indexOf("Restock-") >= 0);
	}

	public static final boolean isDeviceKDC200(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "KDC20" is a substring test, so "KDC200" and any other "KDC20x" name match.
		return (DeviceName.indexOf("KDC20") >= 0 || DeviceName.indexOf("KDC300") >= 0);
	}

	public static final boolean isDeviceFS900(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Needs the trailing underscore; "FS901" alone does not match.
		return (DeviceName.indexOf("FS901_") >= 0);
	}

	public static final boolean isDeviceIdBlue(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		return (DeviceName.indexOf("IDBlue_") >= 0);
	}

	public static final boolean isDeviceIP30(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Needs the hyphen, so "IP30" alone does not match.
		return (DeviceName.indexOf("IP30-") >= 0);
	}

	public static final boolean isDeviceWaveTrend(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Two spellings are checked because indexOf is case-sensitive; a form such as "WAVETREND"
		// is not matched.
		return (DeviceName.indexOf("WaveTrend") >= 0 || DeviceName
				.indexOf("Wavetrend") >= 0);
	}

	public static final boolean isDeviceWiSnap(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Either marker anywhere in the name is accepted.
		return (DeviceName.indexOf("WiFly") >= 0 || DeviceName
				.indexOf("WiSnap") >= 0);
	}

	public static final boolean isDeviceUhf1128(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Matches the full marker anywhere, or just the "-1128" suffix at the end, so
		// "Reader-1128" passes.
		return (DeviceName.indexOf("idChamp-1128") >= 0 || DeviceName
				.endsWith("-1128"));
	}

	public static final boolean isDeviceUhf1153(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Same rule as the 1128 test, applied to 1153.
		return (DeviceName.indexOf("idChamp-1153") >= 0 || DeviceName
				.endsWith("-1153"));
	}

	public static final boolean isDeviceVWand(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// contains is case-sensitive, so "VWand" does not match.
		return DeviceName.contains("vWand");
	}

	public static final boolean isDeviceDigiweigh101(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// indexOf == 0 is a startsWith test on the full model string.
		return (DeviceName.indexOf("DIGIWEIGH Model DWP-101") == 0);
	}

	public static final boolean isDeviceDigiweigh102(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		return (DeviceName.indexOf("DIGIWEIGH Model DWP-102") == 0);
	}

	public static final boolean isDevicePrimescales101(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		return (DeviceName.indexOf("Prime Scales Model PS-IN101") == 0);
	}

	public static final boolean isDeviceiRunt(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test; "iRunt-" elsewhere in the name does not match.
		return (DeviceName.indexOf("iRunt-") == 0);
	}

	public static final boolean isDeviceRuntasaurus(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		return (DeviceName.indexOf("Runtasaurus") == 0);
	}

	public static final boolean isDeviceCHS7(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test on "Socket CHS".
		return (DeviceName.indexOf("Socket CHS") == 0);
	}

	public static final boolean isDeviceSNF(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Same table entry as the HF test, but accepted only at the start of the name.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[0]) == 0);
	}

	public static final boolean isDeviceDX1(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Entry 12 of the BLE name table, accepted anywhere.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[12]) >= 0);
	}

	public static final boolean isDeviceSUH(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Entry 1 of the table, the same one the UHF test uses, but accepted only as a prefix.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[1]) == 0);
	}

	public static final boolean isDeviceRS3(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Any of three prefixes qualifies: table entry 2, "EM-RS3" or "idChamp EM-RS3".
		return ((DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[2]) == 0)
				|| (DeviceName.indexOf("EM-RS3") == 0) || (DeviceName
					.indexOf("idChamp EM-RS3") == 0));
	}

	public static final boolean isDeviceRS3_SPP(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Substring test for "idChamp-RS3", with a hyphen, unlike the space-separated form in
		// isDeviceRS3.
		return (DeviceName.indexOf("idChamp-RS3") >= 0);
	}

	public static final boolean isDeviceWahoo(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test on table entry 4.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[4]) == 0);
	}

	public static final boolean isDeviceRS4(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// A name starting with "RS420" is rejected before any other pattern is tried, even if a
		// later pattern would have matched it.
		if (DeviceName.indexOf("RS420") == 0)
			return false;

		// Prefix tests only; "idChamp RS4" in the middle of a name does not count.
		return ((DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[7]) == 0)
				|| (DeviceName.indexOf("idChamp RS4") == 0)
				|| (DeviceName.indexOf("EM-RS4") == 0) || (DeviceName
					.indexOf("idChamp EM-RS4") == 0));
	}

	public static final boolean isDeviceNF2(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Four prefixes, one of them table entry 11, map a name to NF2.
		return ((DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[11]) == 0)
				|| (DeviceName.indexOf("idChamp NF2-5011") == 0)
				|| (DeviceName.indexOf("EM-NF2") == 0) || (DeviceName
					.indexOf("idChamp EM-NF2") == 0));
	}

	public static final boolean isDeviceDB9(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test on table entry 3.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[3]) == 0);
	}

	public static final boolean isDeviceEUA(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test on table entry 6.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[6]) == 0);
	}

	public static final boolean isDeviceEUB(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Prefix test on table entry 16.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[16]) == 0);
	}

	public static final boolean isDeviceS2006(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Table entry 5 must be a prefix, but "OPN2006" is accepted anywhere.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[5]) == 0 || (DeviceName
				.indexOf("OPN2006") >= 0));
	}

	public static final boolean isDeviceScanfobQID(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "Scanfob-q" counts only as a prefix, while isDeviceScanfob excludes "Scanfob-q"
		// anywhere, so a name with it in the middle is rejected by both tests.
		return (DeviceName.indexOf(Constants.BlE_DEVICE_NAME_READ[6]) >= 0
				|| DeviceName.indexOf("qIDmini") >= 0 || DeviceName
					.indexOf("Scanfob-q") == 0);
	}

	public static final boolean isDeviceU1862(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "1862U" must be a prefix; the other two patterns are accepted anywhere.
		return (DeviceName.indexOf("1862U") == 0
				|| DeviceName.indexOf("idC-1862") >= 0 || DeviceName
					.indexOf(Constants.BlE_DEVICE_NAME_READ[8]) >= 0);
	}

	public static final boolean isDeviceCfRu5103(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "RSA" as a prefix is enough, so any name starting with those three letters matches.
		return DeviceName.indexOf("idChamp Ultra-RSA") >= 0
				|| DeviceName.indexOf("RSA") == 0;
	}

	public static final boolean isDeviceCfRu5106(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Substring test for "idChamp RU5106".
		return (DeviceName.indexOf("idChamp RU5106") >= 0);
	}

	public static final boolean isDeviceCfRu5109(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// The bare "5109" test already covers the longer pattern, so any name containing those
		// four digits matches.
		return DeviceName.indexOf("idChamp RU5109") >= 0
				|| DeviceName.indexOf("5109") >= 0;
	}

	public static final boolean isDeviceDISTO(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// indexOf is case-sensitive, so only these exact case forms match; "Disto" does not.
		return (DeviceName.indexOf("DISTO") >= 0
				|| DeviceName.indexOf("disto") >= 0 || DeviceName
					.indexOf("disto") >= 0);
	}

	public static final boolean isDeviceBlueSnap(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Any "BlueSnap" name is accepted unless "RTS" appears anywhere in it, which leaves such
		// names for isDeviceBlueSnapRTS.
		return ((DeviceName.indexOf("BlueSnapSP-") >= 0 || DeviceName
				.indexOf("BlueSnap") >= 0)
				&& DeviceName.indexOf("RTS") == -1 && DeviceName
					.indexOf("-RTS") == -1);
	}

	public static final boolean isDeviceBlueSnapGPS(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Any "GPS-" substring is enough, with or without "BlueSnap".
		return (DeviceName.indexOf("GPS-") >= 0);
	}

  public static final boolean isDeviceBlueSnapRTS(String DeviceName) {
      if (DeviceName == null) {
          return false;
      }
      // True for "BlueSnap" plus "RTS" anywhere, or for a name starting with "RTS". For example,
      // "RTS-01" matches on the prefix alone.
      return ((DeviceName.indexOf("BlueSnap") >= 0) && (DeviceName.indexOf("RTS") >= 0)) || (DeviceName.indexOf("RTS") == 0);
  }

	public static final boolean isDeviceITAG(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Case-insensitive prefix test via toUpperCase. For example, "iTag-5" becomes "ITAG-5" and
		// matches.
		return (DeviceName.toUpperCase().indexOf("ITAG") == 0);
	}
	
	public static final boolean isDeviceOEM200(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// "OEM200" alone qualifies. Otherwise the name needs both "NF3" and "idChamp".
		return (DeviceName.indexOf("OEM200") >= 0) || 
			   ((DeviceName.indexOf("NF3") >=0) && (DeviceName.indexOf("idChamp") >= 0));

	}
	
	public static final boolean isDeviceNF4(String DeviceName) {
		if (DeviceName == null) {
			return false;
		}
		// Any "NF4" substring qualifies, but detectScannerType runs this test last, so earlier
		// patterns take precedence.
		return (DeviceName.indexOf("NF4") >= 0);
	}

	@Override
	public void Logging(boolean bEnable, String logPath) {
		gLogger.putt("ScannerHandler:Logging: %B (%s)\n", bEnable, logPath);
		// Stays false when logging is disabled; disabling does not close an open log.
		boolean bResult = false;
		
		if(bEnable) {
			// An already open log is reused; open is called only when the logger reports it is not
			// yet open.
			bResult = gLogger.isOpened();
			if(!bResult)
				bResult = gLogger.open(logPath, true);
		}
		gLogger.putt("ScannerHandler:gLogger.isOpened() result=%B\n", bResult);
	}

	@Override
	public void releaseResource() {
		// The cache is cleared before the device's resources are released.
		if (m_Scanner != null) {
			m_Scanner.clearCache();
			m_Scanner.releaseResource();
		}
	}

	@Override
	public String getData() {
		// Null means no scanner; otherwise the scanner's own data string is returned unchanged.
		if (m_Scanner == null) {
			return null;
		}

		return m_Scanner.getData();
	}

	@Override
	public ByteArrayBuffer getDataArray() {
		// Same pattern as getData, but returns the raw byte buffer.
		if (m_Scanner == null) {
			return null;
		}

		return m_Scanner.getDataArray();
	}

	@Override
	public void startConfig() {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.startConfig();
	}

	@Override
	public void startBatch() {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.startBatch();
	}

	@Override
	public void setCurrentTime() {
		if (m_Scanner == null) {
			return;
		}
		gLogger.putt("ScannerHandler.setCurrentTime[scanner:%d]\n",
				mScannerType);
		// Only ScanfobScanner instances, including any subclasses, receive the time; other types
		// only log the call.
		if (m_Scanner instanceof ScanfobScanner) {
			m_Scanner.setCurrentTime();
		}
	}

	@Override
	public void notifyConnection(int nStatus) {
		if (m_Scanner == null) {
			return;
		}

		// Forwards the status value untouched; its meaning is defined by the scanner subclass.
		m_Scanner.notifyConnection(nStatus);
	}

	@Override
	public int getScannerType() {
		return mScannerType;
	}

	@Override
	public String getDeviceAddr() {
		// Reads the address field straight from the scanner object.
		return m_Scanner.m_DeviceAddr;
	}

	@Override
	public boolean parse() {
		if (m_Scanner == null) {
			return false;
		}

		return m_Scanner.parse();
	}

	@Override
	public void attach(ByteArrayBuffer dataArray) {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.attach(dataArray);
	}

	@Override
	public void attach_with_characteristic(ByteArrayBuffer dataArray) {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.attach_with_characteristic(dataArray);
	}

	@Override
	public void clearCache() {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.clearCache();
	}

	@Override
	public ArrayList<String> getBatchBarcodes() {
		if (m_Scanner == null) {
			return null;
		}

		return m_Scanner.getBatchBarcodes();
	}

	@Override
	public boolean sendStartTrigger() {

		// Only codes 17 and 18 can send a trigger; every other type returns false.
		boolean ret = false;
		switch (mScannerType) {
		case 17:
			ret = ((UhfReader1128Scanner) m_Scanner).sendStartTrigger();
			break;

		case 18:
			ret = ((UhfReader1153Scanner) m_Scanner).sendStartTrigger();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public void sendStopSearchTags() {
		if (m_Scanner == null) {
			return;
		}

		// Only code 4 supports stopping a tag search; other types ignore the call.
		if (mScannerType == 4) {
			((FS900Scanner) m_Scanner).sendStopSearchTags();
		}
	}

	@Override
	public void issueBeam() {
		if (m_Scanner == null) {
			return;
		}

		// Codes 3, 16, 21, 26 and 27 share the ScanfobScanner cast, so their classes must be
		// ScanfobScanner or extend it. Types without a case are ignored.
		switch (mScannerType) {
		case 3:
		case 16:
		case 21:
		case 26:
		case 27:
			((ScanfobScanner) m_Scanner).issueBeam();			
			break;
		case 20:
			((ScanfobQIDScanner) m_Scanner).doScan();
			break;
		case 22:
			((U1862Scanner) m_Scanner).readTag();
			break;
		case 29:
			((DISTOLeicaScanner) m_Scanner).Measurement();
			break;
		}
	}

	@Override
	public void setConstantRead(boolean constant_read, boolean bBeep,
			boolean sync_mode) {
		if (m_Scanner == null) {
			return;
		}

		// Both values are stored for every type before the switch, including types that get no
		// device command below.
		m_Scanner.scan_params.rfid_constant_read = constant_read;
		m_Scanner.scan_params.bBeep = bBeep;

		// Unlike issueBeam, code 3 is absent here, so a plain Scanfob only has its stored
		// parameters updated. Code 28 is an explicit no-op.
		switch (mScannerType) {
		case 16:
		case 21:
		case 26:
		case 27:
			((ScanfobScanner) m_Scanner).setConstantRead(constant_read);
			break;
		case 6:
			((ScanfobUHFScanner) m_Scanner).setConstantRead(constant_read,
					bBeep, sync_mode);
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner).setConstantRead(constant_read,
					bBeep, sync_mode);
			break;
		case 22:
			((U1862Scanner) m_Scanner).setCMode(constant_read);
			break;
		case 20:
			((ScanfobQIDScanner) m_Scanner).setCMode(constant_read);
			break;
		case 28:
			break;
		case 29:
			((DISTOLeicaScanner) m_Scanner).setConstantRead(constant_read,
					sync_mode);
			break;
		}
	}

	@Override
	public void setConstantReadLocal(boolean constant_local) {
		if (m_Scanner == null) {
			return;
		}

		// Only code 24 has a local constant-read mode; other types ignore the call.
		switch (mScannerType) {
		case 24:
			((EUAScanner) m_Scanner).setCModeLocal(constant_local);
			break;
		}
	}

	@Override
	public void writeUserData(String tid, String data, int increment) {

		if (m_Scanner == null) {
			return;
		}

		// The DX1 and vWand branches drop the tid argument; unsupported types are only logged.
		switch (mScannerType) {
		case 6:
			((ScanfobUHFScanner) m_Scanner).writeUserData(tid, data, increment);
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner).writeUserData(tid, data, increment);
			break;
		case 22:
			((U1862Scanner) m_Scanner).writeUserData(tid, data, increment);
			break;
		case 23:
			((RS4Scanner) m_Scanner).writeUserData(tid, data, increment);
			break;
		case 31:
			((NF2Scanner) m_Scanner).writeUserData(tid, data, increment);
			break;
		case 32:
			((idChampDX1Scanner) m_Scanner).writeUserData(data, increment);
			break;
		case 19:
			((VWandScanner) m_Scanner).writeUserData(data, increment);
			break;
		default:
			gLogger.putt("Scanner not supported\n");
		}

	}

	@Override
	public void writeEPC(String data) {

		if (m_Scanner == null) {
			return;
		}

		// Codes 20 and 38 both cast to ScanfobQIDScanner, so the class built for 38 must be
		// compatible with that cast.
		switch (mScannerType) {
		case 6:
			((ScanfobUHFScanner) m_Scanner).writeEPC(data);
			break;
		case 22:
			((U1862Scanner) m_Scanner).writeEPC(data);
			break;
		case 20:
      case 38:
			((ScanfobQIDScanner) m_Scanner).writeEPC(data);
			break;
		case 24:
			((EUAScanner) m_Scanner).writeEPC(data);
			break;
		case 8:
			((IP30Scanner) m_Scanner).writeEPC(data);
			break;
		}
	}

	@Override
	public void lockTag(String tid) {

		if (m_Scanner == null) {
			return;
		}

		// Only codes 6, 7 and 23 support tag locking.
		switch (mScannerType) {
		case 6:
			((ScanfobUHFScanner) m_Scanner).lockTag(tid);
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner).lockTag(tid);
			break;
		case 23:
			((RS4Scanner) m_Scanner).lockTag(tid);
			break;
		}
	}

	@Override
	public void readUserData(int blocks, int passwordType, String tid) {

		if (m_Scanner == null) {
			return;
		}
		((RfidScanner) m_Scanner).m_bUserDataReadCmd = true;
		// The flag set on the line above is set for every type, and its cast requires m_Scanner to
		// be an RfidScanner, or a ClassCastException follows. Only codes 6, 7 and 32 then issue
		// the read.
		switch (mScannerType) {
		case 6:
			((ScanfobUHFScanner) m_Scanner).readUserData(blocks, passwordType,
					tid);
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner).readUserData(blocks, passwordType,
					tid);
			break;
		case 32:
			((idChampDX1Scanner) m_Scanner).readUserData(blocks, passwordType,
					tid);
			break;
		}
	}

	@Override
	public void setShowBatt(boolean bShow) {
		if (m_Scanner == null) {
			return;
		}

		// The flag is always stored, but only ScanfobScanner instances are told to apply it.
		m_Scanner.scan_params.show_batt = bShow;

		if (m_Scanner instanceof ScanfobScanner) {
			((ScanfobScanner) m_Scanner).setShowBatt();
		}
	}

	@Override
	public void StartRfidSearchTag(ScannerParams scan_params) {
		if (m_Scanner == null) {
			return;
		}

		// Only these three fields are copied into the scanner's params; the other posting formats
		// are passed straight to the setters below.
		m_Scanner.scan_params.rfid_constant_read = scan_params.rfid_constant_read;
		m_Scanner.scan_params.tid_posting_format = scan_params.tid_posting_format;
		m_Scanner.scan_params.tag_type = scan_params.tag_type;

		if (m_Scanner instanceof RfidScanner) {

			((RfidScanner) m_Scanner)
					.setConstantRead(scan_params.rfid_constant_read);

			((RfidScanner) m_Scanner)
					.setEpcPostingFormat(scan_params.epc_posting_format);
			((RfidScanner) m_Scanner)
					.setTidPostingFormat(scan_params.tid_posting_format);
			((RfidScanner) m_Scanner)
					.setUTidUPostingFormat(scan_params.utidu_posting_format);
			((RfidScanner) m_Scanner)
					.setUserDataPostingFormat(scan_params.userdata_posting_format);
			((RfidScanner) m_Scanner)
					.setWriteIDFormat(scan_params.write_id_format);

			((RfidScanner) m_Scanner).setDelimiter(scan_params.rfid_delimiter);
		}

		// Code 5 starts scanning only when constant read is on. Code 4 picks TID or EPC search
		// from tag_type, and a tag_type matching neither entry starts nothing.
		switch (mScannerType) {
		case 6:
			((ScanfobUHFScanner) m_Scanner).sendStartTriggerUHF();
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner).sendStartTriggerHF();
			break;
		case 17:
			((UhfReader1128Scanner) m_Scanner).sendStartTrigger();
			break;
		case 18:
			((UhfReader1153Scanner) m_Scanner).sendStartTrigger();
			break;
		case 5:
			if (m_Scanner.scan_params.rfid_constant_read)
				((IDBlueScanner) m_Scanner).sendStartScanning();
			break;
		case 4:
			if (m_Scanner.scan_params.tag_type.contentEquals(Constants.TAG_TYPE_LIST[1]))
				((FS900Scanner) m_Scanner).sendStartSearchTagsTID();
			else if (m_Scanner.scan_params.tag_type.contentEquals(Constants.TAG_TYPE_LIST[0]))
				((FS900Scanner) m_Scanner).sendStartSearchTagsEPC();
			break;
		}
	}

	@Override
	public void StartConfig(ScannerParams scan_params) {

		if (m_Scanner == null) {
			return;
		}

		gLogger.putt("ScannerHandler.StartConfig[scanner:%d]\n", mScannerType);

		// Starts as a full configuration; a soft one is chosen only for a scanner that has already
		// been configured.
		boolean bSoftConfig = false;

		gLogger.putt(
				"ScannerHandler.StartConfig_1: isFirstConfig=%B, bSoftConfig=%B]\n",
				m_Scanner.isFirstConfig, bSoftConfig);
		if (!m_Scanner.isFirstConfig) {
			// Soft only if all fifteen listed fields are unchanged. Fields outside the list, such
			// as the posting formats, show_batt or setup_time, can change and still leave a soft
			// configuration.
			bSoftConfig = (m_Scanner.scan_params.rfid_constant_read == scan_params.rfid_constant_read)
					&& (m_Scanner.scan_params.rfid_rssi_post == scan_params.rfid_rssi_post)
					&& (m_Scanner.scan_params.rfid_scanning_time == scan_params.rfid_scanning_time)
					&& (m_Scanner.scan_params.rfid_interval_time == scan_params.rfid_interval_time)
					&& (m_Scanner.scan_params.rfid_reader_power == scan_params.rfid_reader_power)
					&& (m_Scanner.scan_params.rfid_scanfob_nfc_mode == scan_params.rfid_scanfob_nfc_mode)
					&& (m_Scanner.scan_params.userdata_size == scan_params.userdata_size)
					&& (m_Scanner.scan_params.tag_type == scan_params.tag_type)
					&& (m_Scanner.scan_params.rfid_delimiter == scan_params.rfid_delimiter)
					&& (m_Scanner.scan_params.bBeep == scan_params.bBeep)
					&& (m_Scanner.scan_params.batch_mode == scan_params.batch_mode)
					&& (m_Scanner.scan_params.autoclear_batch == scan_params.autoclear_batch)
					&& (m_Scanner.scan_params.RS4BLEMode == scan_params.RS4BLEMode)
					&& (m_Scanner.scan_params.auto_off_time == scan_params.auto_off_time)
					&& (m_Scanner.scan_params.RS4PACSCredentialFormat == scan_params.RS4PACSCredentialFormat);

			gLogger.putt(
					"ScannerHandler.StartConfig_2: isFirstConfig=%B, bSoftConfig=%B]\n",
					m_Scanner.isFirstConfig, bSoftConfig);
			// For code 32, matching NFC modes alone force a soft configuration, even if other
			// listed fields changed.
			if (mScannerType == 32
					&& m_Scanner.scan_params.rfid_scanfob_nfc_mode.equals(scan_params.rfid_scanfob_nfc_mode)) {
				bSoftConfig = true;
			}
		}

		gLogger.putt(
				"ScannerHandler.StartConfig_3: isFirstConfig=%B, bSoftConfig=%B]\n",
				m_Scanner.isFirstConfig, bSoftConfig);

		// The copy must come after the comparison above; copying first would make every field
		// compare equal and always select the soft path.
		m_Scanner.scan_params.rfid_constant_read = scan_params.rfid_constant_read;
		m_Scanner.scan_params.rfid_rssi_post = scan_params.rfid_rssi_post;
		m_Scanner.scan_params.show_batt = scan_params.show_batt;
		m_Scanner.scan_params.rfid_scanning_time = scan_params.rfid_scanning_time;
		m_Scanner.scan_params.rfid_interval_time = scan_params.rfid_interval_time;

		m_Scanner.scan_params.rfid_reader_power = scan_params.rfid_reader_power;
		m_Scanner.scan_params.rfid_scanfob_nfc_mode = scan_params.rfid_scanfob_nfc_mode;

		m_Scanner.scan_params.epc_posting_format = scan_params.epc_posting_format;
		m_Scanner.scan_params.tid_posting_format = scan_params.tid_posting_format;
		m_Scanner.scan_params.utidu_posting_format = scan_params.utidu_posting_format;
		m_Scanner.scan_params.userdata_posting_format = scan_params.userdata_posting_format;
		m_Scanner.scan_params.userdata_size = scan_params.userdata_size;
		m_Scanner.scan_params.write_id_format = scan_params.write_id_format;

		m_Scanner.scan_params.tag_type = scan_params.tag_type;
		m_Scanner.scan_params.rfid_delimiter = scan_params.rfid_delimiter;
		m_Scanner.scan_params.bBeep = scan_params.bBeep;

		m_Scanner.scan_params.batch_mode = scan_params.batch_mode;
		m_Scanner.scan_params.autoclear_batch = scan_params.autoclear_batch;
		m_Scanner.scan_params.setup_time = scan_params.setup_time;

		m_Scanner.scan_params.packet_by_timer = scan_params.packet_by_timer;
		m_Scanner.scan_params.bRawMode = scan_params.bRawMode;

		m_Scanner.scan_params.RS4BLEMode = scan_params.RS4BLEMode;
		m_Scanner.scan_params.auto_off_time = scan_params.auto_off_time;
		m_Scanner.scan_params.RS4PACSCredentialFormat = scan_params.RS4PACSCredentialFormat;
		m_Scanner.scan_params.byteOrderPost = scan_params.byteOrderPost;

		m_Scanner.scan_params.fixed_number_digits = scan_params.fixed_number_digits;
    
		// RFID scanners receive the new values through their setters, in addition to the copied
		// params.
		if (m_Scanner instanceof RfidScanner) {
			((RfidScanner) m_Scanner).setRssiPost(scan_params.rfid_rssi_post);
			((RfidScanner) m_Scanner)
					.setConstantRead(scan_params.rfid_constant_read);

			((RfidScanner) m_Scanner)
					.setScanningTime(scan_params.rfid_scanning_time);

			((RfidScanner) m_Scanner)
					.setIntervalTime(scan_params.rfid_interval_time);
			((RfidScanner) m_Scanner)
					.setEpcPostingFormat(scan_params.epc_posting_format);
			((RfidScanner) m_Scanner)
					.setTidPostingFormat(scan_params.tid_posting_format);
			((RfidScanner) m_Scanner)
					.setUTidUPostingFormat(scan_params.utidu_posting_format);
			((RfidScanner) m_Scanner)
					.setUserDataPostingFormat(scan_params.userdata_posting_format);
			((RfidScanner) m_Scanner)
					.setWriteIDFormat(scan_params.write_id_format);

			((RfidScanner) m_Scanner).setUserDataSize(scan_params.userdata_size);

			((RfidScanner) m_Scanner).setDelimiter(scan_params.rfid_delimiter);
			((RfidScanner) m_Scanner).setPower(scan_params.rfid_reader_power);
		}

		// Batch settings go only to ScanfobScanner instances.
		if (m_Scanner instanceof ScanfobScanner) {
			((ScanfobScanner) m_Scanner).setBatchMode(scan_params.batch_mode,
					scan_params.autoclear_batch, scan_params.setup_time);
		}

		// Code 0 stores the start and action bytes both on the scanner fields and in its params;
		// code 4 stops any running tag search before configuring.
		switch (mScannerType) {
		case 0:
			gLogger.putt(
					"ScannerHandler.StartConfig[scanner:%d] StartByte=%d StartByte=%d\n",
					mScannerType, scan_params.iStartByte,
					scan_params.iActionByte);

			m_Scanner.m_iStartByte = scan_params.iStartByte;
			m_Scanner.m_iActionByte = scan_params.iActionByte;

			m_Scanner.scan_params.iStartByte = scan_params.iStartByte;
			m_Scanner.scan_params.iActionByte = scan_params.iActionByte;
			break;
		case 6:
			((ScanfobUHFScanner) m_Scanner)
					.setScanningTime(scan_params.rfid_scanning_time);
			((ScanfobUHFScanner) m_Scanner)
					.setIntervalTime(scan_params.rfid_interval_time);
			((ScanfobUHFScanner) m_Scanner).setBeep(m_Scanner.scan_params.bBeep);

			((ScanfobUHFScanner) m_Scanner)
					.setAutoOffTime(m_Scanner.scan_params.auto_off_time);
			break;
		case 7:
			((ScanfobHFScanner) m_Scanner)
					.setTidPostingFormat(scan_params.tid_posting_format);
			((ScanfobHFScanner) m_Scanner)
					.setUTidUPostingFormat(scan_params.utidu_posting_format);
			((ScanfobUHFScanner) m_Scanner)
					.setScanningTime(scan_params.rfid_scanning_time);
			((ScanfobUHFScanner) m_Scanner)
					.setIntervalTime(scan_params.rfid_interval_time);
			((ScanfobHFScanner) m_Scanner)
					.setIsoMode(m_Scanner.scan_params.rfid_scanfob_nfc_mode);
			((ScanfobHFScanner) m_Scanner).setBeep(m_Scanner.scan_params.bBeep);
			((ScanfobHFScanner) m_Scanner)
					.setAutoOffTime(m_Scanner.scan_params.auto_off_time);
			break;
		case 4:
			((FS900Scanner) m_Scanner).sendStopSearchTags();
			break;
		}

		// Soft or full configuration runs last, after all parameters and setters have been
		// applied.
		if (bSoftConfig)
			m_Scanner.startSoftConfig();
		else
			m_Scanner.startConfig();
	}// StartConfig

	@Override
	public void setUserDataPostingFormat(String fmt) {

		if (m_Scanner == null) {
			return;
		}
		// Non-RFID scanners ignore the format.
		if (m_Scanner instanceof RfidScanner) {
			((RfidScanner) m_Scanner).setUserDataPostingFormat(fmt);
		}
	}

	@Override
	public void setIsReadOnlyUserDataNDEF(boolean state) {
		if (m_Scanner == null) {
			return;
		}
		if (m_Scanner instanceof RfidScanner) {
			((RfidScanner) m_Scanner).setIsReadOnlyUserDataNDEF(state);
		}
	}

	@Override
	public void writeNDEFMessage(String urlEncode, byte[] fileContent,
			int endOfFile) {
		// instanceof is false for null, so a missing scanner is skipped here without a separate
		// null check.
		if (m_Scanner instanceof RfidScanner) {
			((RfidScanner) m_Scanner).writeNDEFMessage(urlEncode, fileContent,
					endOfFile);
		}

	}

	@Override
	public void writeNDEFMessageWithReadCheck(String urlEncode,
			byte[] fileContent, int endOfFile) {
		if (m_Scanner instanceof RfidScanner) {
			((RfidScanner) m_Scanner).writeNDEFMessageWithReadCheck(urlEncode,
					fileContent, endOfFile);
		}

	}

	@Override
	public void setRawMode(boolean isEnable) {
		if (m_Scanner == null) {
			return;
		}

		m_Scanner.setRawMode(isEnable);
	}

	@Override
	public void setBleName(String BleName) {
		// Ignored when there is no scanner.
		if (m_Scanner != null)
			m_Scanner.setBleName(BleName);
		return;
	}

	@Override
	public int getStartByte() {
		// Falls back to 0 when there is no scanner.
		int nStartByte = 0;
		if (m_Scanner != null)
			nStartByte = m_Scanner.m_iStartByte;

		gLogger.putt("ScannerHandler.getStartByte[type=%d]: %d\n",
				m_Scanner.m_iScannerType, nStartByte);
		return nStartByte;
	}

	@Override
	public void setStartByte(int iStartByte) {
		// Sets only the scanner field, not scan_params; StartConfig's code-0 branch updates both.
		m_Scanner.m_iStartByte = iStartByte;
		gLogger.putt("***** ScannerHandler.setStartByte[type=%d]: %d\n",
				m_Scanner.m_iScannerType, iStartByte);
		return;
	}

	@Override
	public int getActionByte() {
		// Falls back to 0x0D, which is 13, when there is no scanner.
		int nActionByte = 0x0D;
		if (m_Scanner != null)
			nActionByte = m_Scanner.m_iActionByte;

		gLogger.putt("ScannerHandler.getActionByte[type=%d]: %d\n",
				m_Scanner.m_iScannerType, nActionByte);
		return nActionByte;
	}

	@Override
	public void setActionByte(int iActionByte) {
		// Like setStartByte, only the scanner field changes.
		m_Scanner.m_iActionByte = iActionByte;

		gLogger.putt("***** ScannerHandler.setActionByte[type=%d]: %d\n",
				m_Scanner.m_iScannerType, iActionByte);
		return;
	}

	@Override
	public void TimeoutWriteEPC() {
		if (m_Scanner == null) {
			return;
		}

		gLogger.putt("ScannerHandler.TimeoutWriteEPC[type=%d]\n",
				m_Scanner.m_iScannerType);

		// Codes 6, 7 and 8 switch back to barcode mode when an EPC write times out; other types
		// only log.
		switch (mScannerType) {
		case 6:
		case 7:
		case 8:
			m_Scanner.setBarcodeMode();
			break;
		}
	}

	@Override
	public void BlueSnapSetup(String remote_addr, String pin,
			boolean auto_connect, boolean authen) {
		if (m_Scanner == null) {
			return;
		}

		gLogger.putt(
				"***** ScannerHandler.BlueSnapSetup [type:%d] Address:%s remote_addr=%s pin=%s auto_connect=%B authen=%B\n",
				mScannerType, m_Scanner.m_DeviceAddr, remote_addr, pin,
				auto_connect, authen);

		// Only code 104 accepts these values, and this method just stores them through setters
		// without starting a setup.
		if (mScannerType == 104) {
			((BlueSnapSetupScanner) m_Scanner).setRemoteAddr(remote_addr);
			((BlueSnapSetupScanner) m_Scanner).setPin(pin);
			((BlueSnapSetupScanner) m_Scanner).setAutoconnect(auto_connect);
			((BlueSnapSetupScanner) m_Scanner).setAuthen(authen);
		}
	}

	@Override
	public void startDisconnect() {
		if (m_Scanner == null)
			return;

		gLogger.putt("***** ScannerHandler.startDisconnect [type:%d] Address:%s\n",
				mScannerType, m_Scanner.m_DeviceAddr);

		// Logs the address first, then forwards the disconnect.
		m_Scanner.startDisconnect();
	}

	@Override
	public void setupRS4ContactlessConfig(RS4ContactlessConfig config) {
		if (m_Scanner == null && config == null) {
			return;
		}
		// The cast below requires m_Scanner to be an RS4Scanner, which is code 23.
		gLogger.putt("***** ScannerHandler.setupRS4ContactlessConfig\n");

		((RS4Scanner) m_Scanner).setupContactlesConfigSettings(config);
	}

	@Override
	public void startRS4ContactlessConfigReading() {
		if (m_Scanner == null) {
			return;
		}
		// Same code-23 cast requirement as setupRS4ContactlessConfig.
		gLogger.putt("***** ScannerHandler.startRS4ContactlessConfigReading\n");

		((RS4Scanner) m_Scanner).startRS4ContactlessConfigReading();
	}

	@Override
	public int getMode() {
		// Returns -1 when there is no scanner.
		if (m_Scanner != null)
			return m_Scanner.m_iMode;
		
		return -1;
	}

	@Override
	public boolean setRTSline(int RTSa, int RTSb) {
		if (m_Scanner == null) {
			return false;
		}

		// Only code 33 drives RTS lines; other types return false.
		if (mScannerType != 33)
			return false;

		return ((BlueSnapRTSScanner) m_Scanner).setRTSline(RTSa, RTSb);
	}

  @Override
  public boolean setITagCmd(int key, int tagID) {
      if (m_Scanner == null)
          return false;

      // Only code 35 accepts tag commands; other types return false.
      if (mScannerType != 35)
          return false;

      return ((iTagScanner) m_Scanner).setITagCmd(key, tagID);
  }

  @Override
  public void setPostingData(boolean isPostData) {
		if (m_Scanner != null) {
			// Stores the flag on the scanner only; nothing is sent here.
			m_Scanner.m_isPostData = isPostData;
			gLogger.putt("ScannerHandler.m_isPostData: %B\n", isPostData);
		}
	}


  @SuppressWarnings("unchecked")
  public int getResourseIdByName(String packageName, String className, String idName) {
    // 0 is returned whenever the lookup fails at any step.
    int id=0;
    Class r[] = null;
    int i=0;    
    try
    {
     // Loads the package's R class by name and lists its nested classes.
     r = Class.forName(packageName + ".R").getClasses();
     for(i=0;i<r.length;i++) {
       // A nested class name looks like "pkg.R$layout"; splitting on "$" and taking index 1 gives
       // "layout", which is compared with className.
       if(r[i].getName().split("\\$")[1].equals(className)) {
         break;
       }
     }
     // i reaching r.length means the loop ended without a match, so id stays 0.
     if (i < r.length && r[i] !=null) {
       // The target is a static int field, so the object passed to getInt is ignored.
       id = r[i].getField(idName).getInt(r[i]);
       gLogger.putt(String.format("+++ getResourseIdByName :%d\n", id));
     }
    }
    catch (ClassNotFoundException e)
    { 
    }
    catch (IllegalArgumentException e)
    { 
      gLogger.putt("getResourseIdByName.IllegalArgumentException: %s\n", e.getMessage());    
    }
    catch (SecurityException e)
    { 
      gLogger.putt("getResourseIdByName.SecurityException: %s\n", e.getMessage());       
    }
    catch (IllegalAccessException e)
    {
      gLogger.putt("getResourseIdByName.IllegalAccessException: %s\n", e.getMessage());    
    }
    catch (NoSuchFieldException e)
    {
      gLogger.putt("getResourseIdByName.NoSuchFieldException: %s\n", e.getMessage());       
    }    
    
    // Either the resolved id or 0.
    return id;
  }  
  
}
