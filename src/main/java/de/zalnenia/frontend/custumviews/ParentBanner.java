package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * just to have a base class for all the banners to use them interchangeable
 */
public class ParentBanner extends RelativeLayout 
{
    public ParentBanner(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public ParentBanner(Context context) 
    {
        super(context);
    }

    /**
     * The base banner has no text, so this returns an empty string.
     */
    public String getText() 
    {
    	return "";
    }
	
	/**
	 * The base answer is always false. The slider banners override this to match their own icon.
	 */
	public boolean hasImageResource(int rID) 
    {
    	return false;
    }
}
