/*
 * Reads a reader capabilities response once, in the constructor, into plain fields: antenna and
 * GPIO counts, model, power and sensitivity bounds, regulatory standard, supported modes,
 * versions, dBm tables and frequencies. The steps run in order because later ones reuse earlier
 * results. The mode lookup needs the model and the standard, and the frequency parse needs the
 * hopping flag. Getters then return the stored values, and lists are returned as the same objects
 * held here.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

import org.llrp.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.generated.parameters.FrequencyHopTable;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.types.UnsignedIntegerArray;

public class FeatureSet
{

	/**
	 * Leaves every field at its default, so the list getters return null and the numeric getters
	 * return 0.
	 */
	protected FeatureSet()
	{
	}

	protected FeatureSet(GET_READER_CAPABILITIES_RESPONSE resp)
	{

		// Antenna and GPIO counts
		antennaCount = resp.getGeneralDeviceCapabilities().getMaxNumberOfAntennaSupported().intValue();
		gpiCount = resp.getGeneralDeviceCapabilities().getGPIOCapabilities().getNumGPIs().intValue();
		gpoCount = resp.getGeneralDeviceCapabilities().getGPIOCapabilities().getNumGPOs().intValue();

		// Get the model name
		modelName = resp.getGeneralDeviceCapabilities().getModelName().toString();

		// Save the power limits
		List<TransmitPowerLevelTableEntry> txTable = resp.getRegulatoryCapabilities().getUHFBandCapabilities().getTransmitPowerLevelTableEntryList();
		// Takes the first and last table entries as the bounds, so this assumes the table is
		// ordered by index; an empty table makes get throw IndexOutOfBoundsException.
		minTxPowerIndex = txTable.get(0).getIndex().intValue();
		maxTxPowerIndex = txTable.get(txTable.size() - 1).getIndex().intValue();

		// Save the RX sensitivity limits
		List<ReceiveSensitivityTableEntry> rxTable = resp.getGeneralDeviceCapabilities().getReceiveSensitivityTableEntryList();
		// Uses the same first-and-last rule as the transmit table.
		minRxIndex = rxTable.get(0).getIndex().intValue();
		maxRxIndex = rxTable.get(rxTable.size() - 1).getIndex().intValue();

		// The model code comes from the same model-name field read as text above, here read as an
		// integer.
		modelCode = resp.getGeneralDeviceCapabilities().getModelName().intValue();
		model = ReaderModel.fromCode(modelCode);

		hopping = resp.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getHopping().toBoolean();
		// The shown fromCode returns null when the standard code matches no constant.
		standard = CommunicationsStandardType.fromCode(resp.getRegulatoryCapabilities().getCommunicationsStandard().intValue());

		// Must come after the model and standard assignments, because it reads both.
		readerModes = ReaderModesLookup.getSupportedModes(model, standard);

		for (int i = 0; i < resp.getCustomList().size(); i++)
		{
			// Only exact DordavoDetailedVersion parameters are read. If several are present, the
			// last one sets the versions.
			if (resp.getCustomList().get(i).getClass() == DordavoDetailedVersion.class)
			{
				DordavoDetailedVersion ver = (DordavoDetailedVersion) resp.getCustomList().get(i);
				softwareVersion = ver.getSoftwareVersion().toString();
				hardwareVersion = ver.getHardwareVersion().toString();
			}
		}

		// Builds the dBm tables from the same response; parseFrequencies runs after the hopping
		// flag has been set.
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

	/**
	 * Returns the integer read from the model-name field, not a separate model number.
	 */
	public int getModelNumber()
	{
		return modelCode;
	}

	public ReaderModel getReaderModel()
	{
		return model;
	}

	public int getAntennaCount()
	{
		return antennaCount;
	}

	public int getGpiCount()
	{
		return gpiCount;
	}

	public int getGpoCount()
	{
		return gpoCount;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up here.
	 */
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

		// Chooses the source by the hopping flag set in the constructor; when hopping, only the
		// first hop table is read.
		if (hopping)
		{
			freqs = resp.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFrequencyHopTableList().get(0).getFrequency();
		}
		else
		{
			freqs = resp.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFixedFrequencyTable().getFrequency();
		}

		frequencies.clear();

		for (int i = 0; i < freqs.size(); i++)
		{
			// LLRP reports frequencies in kHz, so dividing by 1000 gives MHz: 902750 becomes
			// 902.75.
			frequencies.add(freqs.get(i).toLong().doubleValue() / 1000.0);
		}
	}

	/**
	 * Converts each raw table entry into a dBm value paired with its index, keeping the response's
	 * order.
	 */
	private void parsePowerTables(GET_READER_CAPABILITIES_RESPONSE resp)
	{
		txPowerTable = new ArrayList<>();
		rxSensitivityTable = new ArrayList<>();
		rxSensitivityTable.clear();

		resp.getGeneralDeviceCapabilities().getReceiveSensitivityTableEntryList().size();
		for (ReceiveSensitivityTableEntry ent : resp.getGeneralDeviceCapabilities().getReceiveSensitivityTableEntryList())
		{
			RxSensitivityTableEntry rx = new RxSensitivityTableEntry();
			// Sensitivity is an offset from -80 dBm, so a raw value of 10 gives -70.0.
			rx.dbm = -80.0 + ent.getReceiveSensitivityValue().toShort();
			rx.index = ent.getIndex();
			rxSensitivityTable.add(rx);
		}

		txPowerTable.clear();
		resp.getRegulatoryCapabilities().getUHFBandCapabilities().getTransmitPowerLevelTableEntryList().size();
		for (TransmitPowerLevelTableEntry ent : resp.getRegulatoryCapabilities().getUHFBandCapabilities().getTransmitPowerLevelTableEntryList())
		{
			TxPowerTableEntry tx = new TxPowerTableEntry();
			// Casting before dividing keeps the fraction, so a raw value of 3025 gives 30.25 dBm.
			tx.dbm = (double) ent.getTransmitPowerValue().toShort() / 100.0;
			tx.index = ent.getIndex();
			txPowerTable.add(tx);
		}
	}

	/**
	 * Protected, unlike the other fields, so subclasses can set or replace the frequency list.
	 */
	protected List<Double> frequencies;
	private List<TxPowerTableEntry> txPowerTable;
	private List<RxSensitivityTableEntry> rxSensitivityTable;
	private long tagMemoryBytes;
	private int antennaCount;
	private int gpiCount;
	private int gpoCount;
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
