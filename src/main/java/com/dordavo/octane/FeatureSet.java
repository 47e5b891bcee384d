package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.generated.parameters.FrequencyHopTable;
import org.weldalia.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.weldalia.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.weldalia.ltk.types.UnsignedIntegerArray;

/**
 * Reader capabilities taken from one capabilities response.
 */
public class FeatureSet
{

	protected FeatureSet()
	{
	}

	/**
	 * The model must be known before the reader modes are looked up, and hopping must be known
	 * before the frequencies are parsed.
	 */
	protected FeatureSet(GET_READER_CAPABILITIES_RESPONSE resp)
	{

		// Get memory capabilities
		tagMemoryBytes = resp.g().c().d();

		// Get the model name
		modelName = resp.g().g().toString();

		// Save the power limits
		minTxPowerIndex = resp.g().j().c().f();
		maxTxPowerIndex = resp.g().j().e().f();

		// Save the RX sensitivity limits
		minRxIndex = resp.h().c().f();
		maxRxIndex = resp.h().e().f();

		modelCode = resp.g().f().f();
		model = ReaderModel.fromCode(modelCode);

		// Picks whether the frequencies come from the hop table or from the fixed frequency list.
		hopping = resp.i().e().e().c().c();
		standard = CommunicationsStandardType.fromCode(resp.i().c().f());

		readerModes = ReaderModesLookup.getSupportedModes(model, standard);

		for (int i = 0; i < resp.j().size(); i++)
		{
			// Only exact DordavoDetailedVersion parameters are read. If several are present, the
			// last one sets the versions.
			if (((Custom) resp.j().get(i)).getClass() == DordavoDetailedVersion.class)
			{
				DordavoDetailedVersion ver = (DordavoDetailedVersion) resp.j().get(i);
				softwareVersion = ver.c().toString();
				hardwareVersion = ver.d().toString();
			}
		}

		parsePowerTables(resp);

		parseFrequencies(resp);
	}

	public long getTagMemoryBytes()
	{
		return tagMemoryBytes;
	}

	public int getMinTxPowerIndex()
	{
		return minTxPowerIndex;
	}

	public int getMaxTxPowerIndex()
	{
		return maxTxPowerIndex;
	}

	public int getModelCode()
	{
		return modelCode;
	}

	public ReaderModel getModel()
	{
		return model;
	}

	public List<TxPowerTableEntry> getTxPowerTable()
	{
		return txPowerTable;
	}

	public List<RxSensitivityTableEntry> getRxSensitivityTable()
	{
		return rxSensitivityTable;
	}

	public List<Double> getFrequencies()
	{
		return frequencies;
	}

	private void parseFrequencies(GET_READER_CAPABILITIES_RESPONSE resp)
	{
		frequencies = new ArrayList<>();

		UnsignedIntegerArray freqs;

		if (hopping)
		{
			// Only the first hop table is read.
			freqs = ((FrequencyHopTable) resp.i().e().e().e().get(0)).c();
		}
		else
		{
			freqs = resp.i().e().e().f().c();
		}

		frequencies.clear();

		for (int i = 0; i < freqs.c(); i++)
		{
			// Divides each value by 1000, so 902750 becomes 902.75.
			frequencies.add(freqs.a(i).e().doubleValue() / 1000.0);
		}
	}

	private void parsePowerTables(GET_READER_CAPABILITIES_RESPONSE resp)
	{
		txPowerTable = new ArrayList<>();
		rxSensitivityTable = new ArrayList<>();
		rxSensitivityTable.clear();

		resp.g().h().size();
		for (ReceiveSensitivityTableEntry ent : resp.g().h())
		{
			RxSensitivityTableEntry rx = new RxSensitivityTableEntry();
			// Sensitivity is counted from a -80 dBm base, so a table value of 10 gives -70 dBm.
			rx.sensitivityDbm = -80.0 + ent.e().b();
			rx.index = ent.c();
			rxSensitivityTable.add(rx);
		}

		txPowerTable.clear();
		resp.i().e().c().size();
		for (TransmitPowerLevelTableEntry ent : resp.i().e().c())
		{
			TxPowerTableEntry tx = new TxPowerTableEntry();
			// Power is stored in hundredths, so 3000 gives 30.00 dBm.
			tx.dbm = (double) ent.e().b() / 100.0;
			tx.index = ent.c();
			txPowerTable.add(tx);
		}
	}

	protected List<Double> frequencies;
	private List<TxPowerTableEntry> txPowerTable;
	private List<RxSensitivityTableEntry> rxSensitivityTable;
	private long tagMemoryBytes;
	private String modelName;
	private int minTxPowerIndex;
	private int maxTxPowerIndex;
	private int minRxIndex;
	private int maxRxIndex;
	private int modelCode;
	private ReaderModel model;
	private boolean hopping;
	private CommunicationsStandardType standard;
	private String softwareVersion;
	private String hardwareVersion;
	private List<ReaderMode> readerModes;
}
