package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the terms of service over the account form that opened it (its link next to the
 * agreement check box). It reads the same document as the legal notices screen.
 */
public class TermsOfServiceFragment extends Fragment {

	private TextView titleView = null;
	private TextView termsView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragment_terms_of_service, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (TextView) view.findViewById(ViewIds.tos_title);
		titleView.setText(StringIds.termsOfServiceText);
		termsView = (TextView) view.findViewById(ViewIds.tos_text);
		termsView.setText(readTerms());
	}

	/**
	 * Reads the raw document line by line; a read error keeps what was read so far.
	 */
	private String readTerms() {
		StringBuilder builder = new StringBuilder();
		InputStream inputStream = getResources().openRawResource(ResIdsColor.termsOfServiceRes);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}
}
