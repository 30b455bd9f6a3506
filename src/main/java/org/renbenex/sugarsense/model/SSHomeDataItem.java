/*
 * Holds summary figures for glucose data: counts of normal, hyper and hypo entries, a deviation,
 * and averages for glucose, A1c, exercise, steps and carbs. Each getter returns the stored value
 * and each setter replaces it, with no checks or derived values.
 */
package org.renbenex.sugarsense.model;

public class SSHomeDataItem {
    /**
     * Counts start at zero, and nothing here keeps them non-negative or consistent with one
     * another.
     */
    private int normalEntries, hyperEntries, hypoEntries;
    private double deviation;
    private float avgExercise,a1c,avgBg,avgSteps,avgCarbs;
    /**
     * Starts false, so a new instance reports no data until a caller sets it, even if other fields
     * have been filled.
     */
    private boolean hasData=false;

    public int getNormalEntries() {
        return normalEntries;
    }

    public void setNormalEntries(int normalEntries) {
        this.normalEntries = normalEntries;
    }

    public int getHyperEntries() {
        return hyperEntries;
    }

    public void setHyperEntries(int hyperEntries) {
        this.hyperEntries = hyperEntries;
    }

    public int getHypoEntries() {
        return hypoEntries;
    }

    public void setHypoEntries(int hypoEntries) {
        this.hypoEntries = hypoEntries;
    }

    public double getDeviation() {
        return deviation;
    }

    public void setDeviation(double deviation) {
        this.deviation = deviation;
    }

    public float getAvgExercise() {
        return avgExercise;
    }

    public void setAvgExercise(float avgExercise) {
        this.avgExercise = avgExercise;
    }

    public float getA1c() {
        return a1c;
    }

    public void setA1c(float a1c) {
        this.a1c = a1c;
    }

    public float getAvgBg() {
        return avgBg;
    }

    public void setAvgBg(float avgBg) {
        this.avgBg = avgBg;
    }

    public float getAvgSteps() {
        return avgSteps;
    }

    public void setAvgSteps(float avgSteps) {
        this.avgSteps = avgSteps;
    }

    public float getAvgCarbs() {
        return avgCarbs;
    }

    public void setAvgCarbs(float avgCarbs) {
        this.avgCarbs = avgCarbs;
    }

    public boolean hasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
