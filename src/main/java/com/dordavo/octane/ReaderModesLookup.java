/*
 * Answers which reader modes a given reader model may use under a given communications standard.
 * Two static tables are filled once in the static initializer: one lists the modes each model
 * supports, the other the modes each standard allows. getSupportedModes looks up both lists and
 * returns their intersection, in the order of the model's list. A model or standard missing from
 * its table contributes an empty list, so the result is then empty. Only the static block writes
 * to the tables, and every call reads them.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class for listing general reader model and communications standard capabilities
 */
class ReaderModesLookup {

    /**
     * Model table with eight entries. The first two entries list four modes; the other six share
     * one ten-mode list. Each list comes from Arrays.asList, so it is fixed-size and cannot grow
     * through the map.
     */
    private static final HashMap<ReaderModel, List<ReaderMode>> modesByModel = new HashMap<>();
    /**
     * Standard table with nine entries. The lists differ only in two modes. MaxMiller appears only
     * for US_FCC_Part_15. DenseReaderM4Two appears only for the two ETSI entries, Japan and Korea.
     */
    private static final HashMap<CommunicationsStandardType, List<ReaderMode>> modesByStandard = new HashMap<>();

    static {
        // The order of each model list sets the order of the modes returned, because the result is
        // built as a copy of the model list.
        modesByModel.put(ReaderModel.SpeedwayR120, Arrays.asList(
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader
        ));
        modesByModel.put(ReaderModel.SpeedwayR220, Arrays.asList(
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader
        ));
        modesByModel.put(ReaderModel.SpeedwayR420, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByModel.put(ReaderModel.XPortal, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByModel.put(ReaderModel.XArrayWM, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByModel.put(ReaderModel.XArrayEAP, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByModel.put(ReaderModel.XArray, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByModel.put(ReaderModel.XSpan, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));

        modesByStandard.put(CommunicationsStandardType.US_FCC_Part_15, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.MaxMiller,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.ETSI_302_208, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.ETSI_300_220, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Australia_LIPD_1W, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Australia_LIPD_4W, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Japan_ARIB_STD_T89, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Hong_Kong_OFTA_1049, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Taiwan_DGT_LP0002, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
        modesByStandard.put(CommunicationsStandardType.Korea_MIC_Article_5_2, Arrays.asList(
                ReaderMode.MaxThroughput,
                ReaderMode.Hybrid,
                ReaderMode.DenseReaderM4,
                ReaderMode.DenseReaderM8,
                ReaderMode.DenseReaderM4Two,
                ReaderMode.AutoSetDenseReader,
                ReaderMode.AutoSetDenseReaderDeepScan,
                ReaderMode.AutoSetStaticFast,
                ReaderMode.AutoSetStaticDRM
        ));
    }


    /**
     * Intersects the model's list with the standard's list. The result is always a new ArrayList,
     * so callers may change it without touching the tables. The result is never null; it is empty
     * when nothing overlaps or either key is missing.
     */
    static List<ReaderMode> getSupportedModes(final ReaderModel model, final CommunicationsStandardType type) {
        List<ReaderMode> modelModes;
        List<ReaderMode> standardModes;

        // containsKey lets an unknown or null model fall back to an empty list instead of a null
        // from get. HashMap accepts a null key here without throwing.
        if (modesByModel.containsKey(model)) {
            modelModes = modesByModel.get(model);
        } else {
            modelModes = new ArrayList<ReaderMode>();
        }

        // The same fallback applies to the standard, so an unlisted standard empties the result
        // whatever the model supports.
        if (modesByStandard.containsKey((type))) {
            standardModes = modesByStandard.get(type);
        } else {
            standardModes = new ArrayList<ReaderMode>();
        }

        // Keep only the model's modes that the communications standard also allows.
        List<ReaderMode> commonModes = new ArrayList<ReaderMode>(Math.max(modelModes.size(), standardModes.size()));
        // The capacity above is only a sizing hint. Copying the model list first keeps its order
        // and leaves the fixed-size table list untouched, because retainAll then removes entries
        // from the copy only.
        commonModes.addAll(modelModes);
        // Worked cases. A ten-mode model with US_FCC_Part_15 loses DenseReaderM4Two and returns
        // nine modes. The same model with Australia_LIPD_1W also loses MaxMiller and returns
        // eight. Either of the first two models with US_FCC_Part_15 returns DenseReaderM4,
        // DenseReaderM8 and AutoSetDenseReader.
        commonModes.retainAll(standardModes);

        return commonModes;
    }
}
