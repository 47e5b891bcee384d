package com.ellevio.lib.dev.rfid.module;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ModuleATX00S1$2 implements Comparator
{






    @Override
    public int compare(Object arg0, Object arg1)
    {
        return this.compareFrequency(((ModuleATX00S1.FreqChanItem)arg0), ((ModuleATX00S1.FreqChanItem)arg1));
    }


    public int compareFrequency(ModuleATX00S1.FreqChanItem a, ModuleATX00S1.FreqChanItem b)
    {
        // Frequencies are zero-padded to nine digits so the string comparison matches numeric
        // order, e.g. 902750 versus 915250 (kHz or similar) as "000902750" and "000915250".
        return Collator.getInstance().compare(String.format(Locale.US, "%09d", new Integer[] {
                    a.getFrequency()
                }
                ), String.format(Locale.US, "%09d", new Integer[] {
                    b.getFrequency()
                }
                ));
    }
}
