/*
 * Singleton that sets the report's output file name and hands PDF rendering to SSPdfRender.
 */
package org.renbenex.sugarsense.report;

import android.graphics.pdf.PdfDocument;

import org.renbenex.medtracker.support.MTPdfReport;
import org.renbenex.sugarsense.fragments.SSReportFragment;

/**
 * SSPdfReport manages the flow of data for pdf creation.
 */
public class SSPdfReport extends MTPdfReport {

    private static SSPdfReport instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SSPdfReport getInstance() {
        if (instance == null)
            instance = new SSPdfReport();

        return instance;
    }

    private SSPdfReport (){
        super();
        this.fileName = "sugar_sense_report.pdf" ;
    }

    @Override
    public void createPdf(PdfDocument document, Object data,int days){
        // data must be an SSReportFragment.DisplayData; any other object makes the cast throw
        // ClassCastException.
        SSPdfRender.renderPdf(document,(SSReportFragment.DisplayData)data,days);
    }
}
