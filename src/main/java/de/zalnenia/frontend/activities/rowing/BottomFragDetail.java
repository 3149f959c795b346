/*
 * A lazily inflated detail fragment that shows eight label and content pairs in
 * RowBottomElementSmall views. Callers may set any label or content at any time. Each setter
 * stores the text in a field and, if the element view exists, pushes it through at once. After
 * inflation, the eight views are looked up and every stored value is applied, so text set earlier
 * appears once the stub is inflated. The holder background is hidden after inflation.
 * onDestroyView drops the view references, so setters called later only store text until the next
 * inflation.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.view.View;

import de.zalnenia.R;
import de.zalnenia.frontend.fragments.LazyFragmentHolderBase;

public class BottomFragDetail extends LazyFragmentHolderBase {

    /**
     * Pending texts for the eight elements. They outlive the views, stay null until their setter
     * is called, and are handed to the element unchanged.
     */
    private String element1Content;
    private String element1Label;
    private String element2Content;
    private String element2Label;
    private String element3Content;
    private String element3Label;
    private String element4Content;
    private String element4Label;
    private String element5Content;
    private String element5Label;
    private String element6Content;
    private String element6Label;
    private String element7Content;
    private String element7Label;
    private String element8Content;
    private String element8Label;

    /**
     * References to the element views. They are null before inflation and after onDestroyView,
     * which is why every setter checks them.
     */
    RowBottomElementSmall rts1;
    RowBottomElementSmall rts2;
    RowBottomElementSmall rts3;
    RowBottomElementSmall rts4;
    RowBottomElementSmall rts5;
    RowBottomElementSmall rts6;
    RowBottomElementSmall rts7;
    RowBottomElementSmall rts8;


    @Override
    protected int getHolderLayout() {
        // Outer holder layout that contains the view stub.
        return R.layout.lazy_bottom_fragment_details_holder;
    }

    @Override
    protected int getViewStubLayoutResource() {
        // Layout inflated into the stub; it must define detailElement1 to detailElement8.
        return R.layout.rowing_bottom_fragment_detail;
    }

    @Override
    protected boolean useLoadingView() {
        // Tells the lazy holder base to use its loading view while the stub is pending.
        return true;
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View inflatedView, Bundle savedInstanceState) {

        // A missing id leaves its reference null, and the matching setContent call below would
        // then throw a NullPointerException.
        rts1 = inflatedView.findViewById(R.id.detailElement1);
        rts2 = inflatedView.findViewById(R.id.detailElement2);
        rts3 = inflatedView.findViewById(R.id.detailElement3);
        rts4 = inflatedView.findViewById(R.id.detailElement4);
        rts5 = inflatedView.findViewById(R.id.detailElement5);
        rts6 = inflatedView.findViewById(R.id.detailElement6);
        rts7 = inflatedView.findViewById(R.id.detailElement7);
        rts8 = inflatedView.findViewById(R.id.detailElement8);

        // Applies everything stored so far, which covers setters that ran before the stub was
        // inflated.
        rts1.setContent(element1Content);
        rts1.setLabel(element1Label);
        rts2.setContent(element2Content);
        rts2.setLabel(element2Label);
        rts3.setContent(element3Content);
        rts3.setLabel(element3Label);
        rts4.setContent(element4Content);
        rts4.setLabel(element4Label);
        rts5.setContent(element5Content);
        rts5.setLabel(element5Label);
        rts6.setContent(element6Content);
        rts6.setLabel(element6Label);
        rts7.setContent(element7Content);
        rts7.setLabel(element7Label);
        rts8.setContent(element8Content);
        rts8.setLabel(element8Label);
    }

    @Override
    protected void afterViewStubInflated(View originalViewContainerWithViewStub) {
        // The base handling runs first; the background is then hidden only when the holder layout
        // defines it.
        super.afterViewStubInflated(originalViewContainerWithViewStub);

        View backgroundHolder = originalViewContainerWithViewStub.findViewById(R.id.lazy_b_f_d_holder_background);
        if(backgroundHolder!=null){
            backgroundHolder.setVisibility(View.GONE);
        }
    }

    /**
     * All sixteen setters follow one pattern. They store first, so a later inflation reapplies the
     * text, then update the live element only if it exists.
     */
    public void setDetailElement1Content(String content){
        element1Content = content;
        if(rts1!=null)rts1.setContent(content);
    }

    public void setDetailElement1Label(String label){
        element1Label = label;
        if(rts1!=null)rts1.setLabel(label);
    }

    public void setDetailElement2Content(String content){
        element2Content = content;
        if(rts2!=null)rts2.setContent(content);
    }

    public void setDetailElement2Label(String label){
        element2Label = label;
        if(rts2!=null)rts2.setLabel(label);
    }

    public void setDetailElement3Content(String content){
        element3Content = content;
        if(rts3!=null)rts3.setContent(content);
    }

    public void setDetailElement3Label(String label){
        element3Label = label;
        if(rts3!=null)rts3.setLabel(label);
    }

    public void setDetailElement4Content(String content){
        element4Content = content;
        if(rts4!=null)rts4.setContent(content);
    }

    public void setDetailElement4Label(String label){
        element4Label = label;
        if(rts4!=null)rts4.setLabel(label);
    }

    public void setDetailElement5Content(String content){
        element5Content = content;
        if(rts5!=null)rts5.setContent(content);
    }

    public void setDetailElement5Label(String label){
        element5Label = label;
        if(rts5!=null)rts5.setLabel(label);
    }
    public void setDetailElement6Content(String content){
        element6Content = content;
        if(rts6!=null)rts6.setContent(content);
    }

    public void setDetailElement6Label(String label){
        element6Label = label;
        if(rts6!=null)rts6.setLabel(label);
    }
    public void setDetailElement7Content(String content){
        element7Content = content;
        if(rts7!=null)rts7.setContent(content);
    }

    public void setDetailElement7Label(String label){
        element7Label = label;
        if(rts7!=null)rts7.setLabel(label);
    }
    /**
     * Element 8 is the last one. A ninth pair would need two fields, a view lookup, the apply
     * calls, two setters and a null-out in onDestroyView.
     */
    public void setDetailElement8Content(String content){
        element8Content = content;
        if(rts8!=null)rts8.setContent(content);
    }

    public void setDetailElement8Label(String label){
        element8Label = label;
        if(rts8!=null)rts8.setLabel(label);
    }

    @Override
    public void onDestroyView() {
        // Clearing the references before the base teardown means setters called after this only
        // record text for the next inflation.
        rts1 =null;
        rts2 =null;
        rts3 =null;
        rts4 =null;
        rts5 =null;
        rts6 =null;
        rts7 =null;
        rts8 =null;
        super.onDestroyView();
    }



}
