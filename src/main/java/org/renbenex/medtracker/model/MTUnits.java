package org.renbenex.medtracker.model;

/**
 * Units the user may pick for their data.
 */
public class MTUnits {

    public enum Weight {
        KG, LB
    }
}
