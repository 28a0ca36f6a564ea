/*
 * Shows a help screen with a subtitle and an expandable list of question-answer pairs, all looked
 * up from resource ids that newInstance stores as fragment arguments. onCreateView inflates the
 * data-bound layout and fills it from getSubtitle and getQuestionAnswers. The back button returns
 * to HelpActivity's main fragment, and the menu button opens MenuActivity.
 */
package help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.databinding.FragmentConnectionHelpBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.HelpActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

import java.util.LinkedHashMap;

public class HelpFragment extends Fragment {

	public HelpFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentConnectionHelpBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection_help, container, false);

		// Using the view lifecycle ties the binding's LiveData observation to the view, not the
		// longer-lived fragment.
		binding.setLifecycleOwner(this.getViewLifecycleOwner());

		binding.setHelpText(getSubtitle());

		View view = binding.getRoot();
		ExpandableListView listView = view.findViewById(R.id.expandable_help_list);
		listView.setAdapter(new HelpListAdapter(getQuestionAnswers()));

		view.<ImageButton>findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);
		view.<ImageButton>findViewById(R.id.menuButton).setOnClickListener(this::onMenuClicked);

		return view;
	}


	/**
	 * Pairs questions and answers by index and stops at the shorter array, so 5 questions and 4
	 * answers give 4 entries. LinkedHashMap keeps resource order, and a repeated question keeps
	 * its first position but takes the later answer. The map is empty when the arguments or either
	 * id are missing.
	 */
	private LinkedHashMap<String, String> getQuestionAnswers() {
		LinkedHashMap<String, String> questionAnswers = new LinkedHashMap<>();

		Bundle extras = getArguments();
		if (extras != null) {
			// getInt gives 0 for a missing key, and the check below treats 0 as absent.
			int questionsId = extras.getInt("questions");
			int answersId = extras.getInt("answers");

			if (questionsId != 0 && answersId != 0) {

				String[] questions = getResources().getStringArray(questionsId);
				String[] answers = getResources().getStringArray(answersId);

				for (int i = 0; i < questions.length && i < answers.length; i++) {
					questionAnswers.put(questions[i], answers[i]);
				}
			}
		}
		return questionAnswers;
	}

	/**
	 * Returns null when no subtitle id was passed.
	 */
	private String getSubtitle() {
		Bundle extras = getArguments();
		if (extras != null) {
			int id = extras.getInt("subtitle");
			if (id != 0) {
				return getString(id);
			}
		}
		return null;
	}

	private void onBackClicked(View v) {
		openHelpActivity();
	}

	private void onMenuClicked(View v) {
		openMenu();
	}

	private void openHelpActivity() {

		FragmentActivity activity = getActivity();
		// Outside HelpActivity the back button does nothing.
		if (activity instanceof HelpActivity) {
			((HelpActivity) activity).showMainFragment();
		}
	}

	public static Fragment newInstance(int subTitle, int questions, int answers) {
		Fragment fragment = new HelpFragment();

		Bundle args = new Bundle();
		args.putInt("subtitle", subTitle);
		args.putInt("questions", questions);
		args.putInt("answers", answers);

		fragment.setArguments(args);
		return fragment;
	}


	private void openMenu() {
		Context context = getContext();
		if (context != null) {
			Intent menuIntent = new Intent(context, MenuActivity.class);
			// CLEAR_TOP finishes any activities above an existing MenuActivity in the task instead
			// of stacking another copy.
			menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(menuIntent);
		}
	}

}
