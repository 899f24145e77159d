package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Command console fragment built from fragment_main. Its four buttons share CommandButtonListener,
 * told apart by the codes 0 to 3.
 */
public class CommandFragment extends Fragment {

    public final CommandFragment self = this;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Static so that CommandButtonListener can reach it without the instance. It holds the view
     * from the most recent onCreateView and keeps that reference after the view is gone.
     */
    public static TextView incomingText;    // pointer to incoming label

    public EditText commandInput;           // pointer to command input box

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // initialize the text view
        incomingText = (TextView) rootView.findViewById(R.id.incomingText);

        // initialize the View for user typing commands
        commandInput = (EditText)rootView.findViewById(R.id.commandView);

        // bind the button in the fragment for refreshing the connection
        Button b = (Button) rootView.findViewById(R.id.bRefresh);
        b.setOnClickListener(new CommandButtonListener(this,0));

        // bind the button in the fragment for sending the command
        b = (Button) rootView.findViewById(R.id.bEnter);
        b.setOnClickListener(new CommandButtonListener(this,1));

        // bind the button in the fragment for refresh the incoming label
        b = (Button) rootView.findViewById(R.id.bLabel);
        // set text size
        b.setTextSize(12);
        b.setOnClickListener(new CommandButtonListener(this,2));

        // bind the button in the fragment for going back
        b = (Button) rootView.findViewById(R.id.bBack);
        // Code 3 has no case of its own in CommandButtonListener and falls into the default back
        // branch.
        b.setOnClickListener(new CommandButtonListener(this,3));

		return rootView;

	}

}
