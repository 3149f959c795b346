/*
 * A horizontal divider inflated from horizontal_ruler, with an optional text label that shows only
 * when the text is non-empty.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.zalnenia.R;

import java.util.Objects;

public class HorizontalRuler extends LinearLayout {

  public HorizontalRuler(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.horizontal_ruler, this, true);
  }

  public HorizontalRuler(Context context){
    super(context);
    LayoutInflater.from(context).inflate(R.layout.horizontal_ruler, this, true);
  }

  public void setText(String text) {
    TextView textView = findViewById(R.id.textViewHR);
    textView.setText(text);
    // Both null and the empty string hide the label, so an empty label takes no space.
    if(Objects.equals(text, "") || text == null){
      textView.setVisibility(View.GONE);
    }else{
      textView.setVisibility(View.VISIBLE);
    }
  }
}
