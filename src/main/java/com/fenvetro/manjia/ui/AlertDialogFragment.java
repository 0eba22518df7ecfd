/*
 * A confirm-style dialog set up through chained setters before show: a title, up to two message
 * lines and up to two buttons. onCreateView hides every message line or button whose text is
 * empty, so the same layout serves one- and two-button dialogs. Either button dismisses the dialog
 * and then reports the clicked view's ID to the optional listener. show catches the exception
 * thrown when there is no host and records the miss, so callers can check hasLostShow.
 */
package com.fenvetro.manjia.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetro.manjia.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener
{
	private String mLeftButtonText;
	private String mRightButtonText;
	private String mTitle;
	private String mMessage;
	private String mMessage2;
	private DialogInterface.OnClickListener onButtonClickListener;
	/**
	 * True only after the last show attempt threw; reset by a successful show or by dismiss.
	 */
	private boolean mHasLostShow = false;

	@Override
	public void dismiss()
	{
		super.dismiss();
		mHasLostShow = false;
	}

	public boolean hasLostShow()
	{
		return mHasLostShow;
	}

	@Override
	public void onClick(View v)
	{
		// Dismissing first means the listener runs with the dialog already closing. It receives
		// getDialog() and the view ID (tv_left or tv_right) as its second argument, not the
		// DialogInterface BUTTON constants.
		dismiss();

		if (onButtonClickListener != null)
		{
			onButtonClickListener.onClick(getDialog(), v.getId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.default_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.dialog_alert, container);

		TextView titleTV = (TextView) contentView.findViewById(R.id.tv_title);
		// With no title set, the title view keeps whatever text the layout gives it, unlike the
		// message lines, which are hidden.
		if (!TextUtils.isEmpty(mTitle))
		{
			titleTV.setText(mTitle);
		}

		TextView messageTV = (TextView) contentView.findViewById(R.id.tv_message);
		if (TextUtils.isEmpty(mMessage))
		{
			messageTV.setVisibility(View.GONE);
		}
		else
		{
			messageTV.setText(mMessage);
			messageTV.setVisibility(View.VISIBLE);
		}
		
		TextView message2TV = (TextView) contentView.findViewById(R.id.tv_message2);
		if (TextUtils.isEmpty(mMessage2))
		{
			message2TV.setVisibility(View.GONE);
		}
		else
		{
			message2TV.setText(mMessage2);
			message2TV.setVisibility(View.VISIBLE);
		}

		View dividerView = contentView.findViewById(R.id.vw_divider);
		TextView leftButtonTV = (TextView) contentView.findViewById(R.id.tv_left);
		// The divider is tied to the left button, so a lone right button shows without a
		// separator.
		if (TextUtils.isEmpty(mLeftButtonText))
		{
			leftButtonTV.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		else
		{
			leftButtonTV.setText(mLeftButtonText);
			leftButtonTV.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			leftButtonTV.setOnClickListener(this);
		}

		TextView rightButtonTV = (TextView) contentView.findViewById(R.id.tv_right);
		if (TextUtils.isEmpty(mRightButtonText))
		{
			rightButtonTV.setVisibility(View.GONE);
		}
		else
		{
			rightButtonTV.setText(mRightButtonText);
			rightButtonTV.setVisibility(View.VISIBLE);
			rightButtonTV.setOnClickListener(this);
		}

		return contentView;
	}

	public AlertDialogFragment setButtons(String rightButton)
	{
		// A single button is always the right one; the left text stays null, so that button is
		// hidden.
		return setButtons(rightButton, null);
	}

	public AlertDialogFragment setButtons(String rightButton, String leftButton)
	{
		mLeftButtonText = leftButton;
		mRightButtonText = rightButton;
		return this;
	}

	public AlertDialogFragment setCanCancel(boolean cancelable)
	{
		// Delegates to setCancelable but returns this so the call can sit in the setter chain.
		super.setCancelable(cancelable);
		return this;
	}
	
	public AlertDialogFragment setMessage(String message)
	{
		mMessage = message;
		return this;
	}
	
	public AlertDialogFragment setMessage2(String message2)
	{
		mMessage2 = message2;
		return this;
	}

	public AlertDialogFragment setOnButtonClickListener(DialogInterface.OnClickListener buttonClickListener)
	{
		onButtonClickListener = buttonClickListener;
		return this;
	}

	public AlertDialogFragment setTitle(String title)
	{
		mTitle = title;
		return this;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		try
		{
			// 没有宿主显示时，FragmentManager会抛异常，防止程序Crash
			super.show(manager, tag);
			mHasLostShow = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The dialog is not displayed, and hasLostShow now reports true until the next
			// successful show or dismiss.
			mHasLostShow = true;
		}
	}
}
