/*
 * Provides a dialog with a fixed style and frame layout whose LayoutRoot container holds caller
 * content, and setContent replaces whatever view was there. Outside touches cancel it unless the
 * caller turns that off.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.pastelwallpaper.R;

public class DialogBuilder extends Dialog
{
	private LinearLayout container;

	public DialogBuilder(Context context)
	{
		super(context , R.style.Garvivo_Dialog);
		setContentView(R.layout.garvivo_dialog);

  	container = findViewById(R.id.LayoutRoot);

  	setCanceledOnTouchOutside(true);

	}
	public void setContent(View view)
	{
		container.removeAllViews();
		container.addView(view);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
