/*
 * Debug screen that compiles the first input as a simple glob pattern and shows, when the button
 * is pressed, whether each of the other two inputs matches it.
 */
package net.lorronix.android.irplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.lorronix.android.oceco.R;

public class DebugActivity extends BaseActivity
{

  @SuppressLint("SetTextI18n")
  private void runPatternMatch()
  {
    EditText patternEditText = (EditText) findViewById(R.id.debug_input);
    EditText input1EditText = (EditText) findViewById(R.id.debug_input2);
    EditText input2EditText = (EditText) findViewById(R.id.debug_input3);

    // Output is "true|false" style, for example pattern "a.*" with inputs "abc" and "xbc" gives
    // "true|false".
    PatternMatcher matcher = new PatternMatcher(patternEditText.getText().toString(), PatternMatcher.PATTERN_SIMPLE_GLOB);

    boolean input1Match = matcher.match(input1EditText.getText().toString());
    boolean input2Match = matcher.match(input2EditText.getText().toString());

    TextView outputText = (TextView) findViewById(R.id.debug_output);
    outputText.setText(Boolean.toString(input1Match) + "|" + Boolean.toString(input2Match));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);

    View executeBtn = findViewById(R.id.debug_execute);

    executeBtn.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        runPatternMatch();
      }
    });

  }
}
