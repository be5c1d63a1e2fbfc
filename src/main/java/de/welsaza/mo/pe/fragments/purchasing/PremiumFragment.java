/*
 * Builds the screen for the yearly premium purchase in the same way as the no-ads screen. It
 * inflates the layout, shows the price string taken from the "product" argument, and forwards
 * button clicks to PurchaseActivity. When the shared status equals 3, it hides the price and the
 * buy button and shows the active panel. Any exception inside the try block is dropped, and the
 * view is returned as far as it was set up.
 */
package de.welsaza.mo.pe.fragments.purchasing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.PurchaseActivity;
import de.welsaza.mo.pe.globalClasses.GlobalSession;

public class PremiumFragment extends Fragment
{

	public PremiumFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_premium, container, false);
		// Requires an arguments bundle; a missing bundle fails here, before the try block.
		String product = getArguments().getString("product");
		try
		{
			((TextView) rootView.findViewById(R.id.txt_premium_price)).setText(product);
			((TextView) rootView.findViewById(R.id.txt_premium_price)).setVisibility(View.VISIBLE);
			((LinearLayout) rootView.findViewById(R.id.btn_premium_yearly)).setOnClickListener(new View.OnClickListener()
			{
				// The host activity is cast only when the button is pressed, so the fragment must
				// sit in PurchaseActivity by then.
				@Override
				public void onClick(View v)
				{
					((PurchaseActivity) getActivity()).btn_premium_yearly_click();
				}
			});
			((ProgressBar) rootView.findViewById(R.id.prgrsPremium)).setVisibility(View.GONE);

            GlobalSession gs = (GlobalSession) getActivity().getApplicationContext();
            // The cast needs the app's Application class to be GlobalSession; if it is not, the
            // exception ends the setup here and the active panel is never shown.
            if(gs.ActiveStatus == 3)
            {
                ((LinearLayout) rootView.findViewById(R.id.lnrPrice)).setVisibility(View.INVISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.btn_premium_yearly)).setVisibility(View.INVISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.lnrStatusActive)).setVisibility(View.VISIBLE);
            }
		}
		catch (Exception ex)
		{
		}

		return rootView;
	}
}
