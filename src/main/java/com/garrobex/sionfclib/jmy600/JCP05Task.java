package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicChip;
import com.garrobex.sionfclib.BasicTask;

/** A task of the JCP05 chip: the module commands it sends, in order. */
public class JCP05Task extends BasicTask {
    public JCP05Task(BasicChip chip, int taskId) {
        super(chip, taskId);
    }
}
