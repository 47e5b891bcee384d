/*
 * Lists twelve numbered attendance setups and one unknown setup, each with a display label.
 * getScenarioData maps each numbered one to a fixed mix of type, roster, walk-up, late and
 * check-out values, building a new ScenarioData on every call. SCENARIO_1 to SCENARIO_8 are Class
 * types with a roster and cover all eight Yes/No mixes of walk-up, late and check-out. SCENARIO_9
 * to SCENARIO_12 are Session types with no roster and cover the four Yes/No mixes of late and
 * check-out.
 */
package com.garrobex.mobileattendance.timetrack;

public enum  Scenario {

    SCENARIO_1 ("Scenario 1"),
    SCENARIO_2 ("Scenario 2"),
    SCENARIO_3 ("Scenario 3"),
    SCENARIO_4 ("Scenario 4"),
    SCENARIO_5 ("Scenario 5"),
    SCENARIO_6 ("Scenario 6"),
    SCENARIO_7 ("Scenario 7"),
    SCENARIO_8 ("Scenario 8"),
    SCENARIO_9 ("Scenario 9"),
    SCENARIO_10 ("Scenario 10"),
    SCENARIO_11 ("Scenario 11"),
    SCENARIO_12 ("Scenario 12"),
    /**
     * The unknown entry only has a label. getScenarioData gives null for it.
     */
    SCENARIO_13 ("Unknown Scenario");

    /**
     * Public and final, so it can be read directly or through getType.
     */
    public final String mType;

    private Scenario(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }


    /**
     * Plain holder of "Yes"/"No" strings with public mutable fields. Each call builds a fresh one,
     * so callers can change it without affecting others.
     */
    public static class ScenarioData {
        public String type;
        public String roster;
        /**
         * Spelled walup. It is set only for Class scenarios and stays null for Session ones.
         */
        public String walup;
        public String late;
        public String checkOut;
    }

    /**
     * Switching on a null enum value throws NullPointerException, so callers must pass a scenario.
     * Example: SCENARIO_6 gives Class, roster Yes, walk-up No, late Yes, check-out Yes.
     */
    public static ScenarioData getScenarioData(Scenario scenario) {
        ScenarioData scenarioData = new ScenarioData();
        switch (scenario) {
            case SCENARIO_1:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "Yes";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "Yes";
                break;
            case SCENARIO_2:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "Yes";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_3:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "Yes";
                scenarioData.late = "No";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_4:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "No";
                scenarioData.late = "No";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_5:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "No";
                scenarioData.late = "No";
                scenarioData.checkOut = "Yes";
                break;
            case SCENARIO_6:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "No";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "Yes";
                break;
            case SCENARIO_7:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "No";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_8:
                scenarioData.type = "Class";
                scenarioData.roster = "Yes";
                scenarioData.walup = "Yes";
                scenarioData.late = "No";
                scenarioData.checkOut = "Yes";
                break;
            case SCENARIO_9:
                // Session scenarios set no walk-up, so walup remains null in all four.
                scenarioData.type = "Session";
                scenarioData.roster = "No";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "Yes";
                break;
            case SCENARIO_10:
                scenarioData.type = "Session";
                scenarioData.roster = "No";
                scenarioData.late = "No";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_11:
                scenarioData.type = "Session";
                scenarioData.roster = "No";
                scenarioData.late = "Yes";
                scenarioData.checkOut = "No";
                break;
            case SCENARIO_12:
                scenarioData.type = "Session";
                scenarioData.roster = "No";
                scenarioData.late = "No";
                scenarioData.checkOut = "Yes";
                break;
            // Only SCENARIO_13 reaches this branch, and it yields null rather than an empty
            // holder.
            default:
                scenarioData = null;
                break;
        }

        return scenarioData;
    }
}
