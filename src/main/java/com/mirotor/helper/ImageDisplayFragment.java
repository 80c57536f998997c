/*
 * Shows one photo with a print checkbox and a remark field, keeping the photo as a Base64 string
 * and decoding it to fit the image view. The host calls setTitle and setValues once the view
 * exists, since they write to views looked up in onCreateView, and reads the results back through
 * getPrint, getImageString and getRemark. When the image view changes size, the bitmap is decoded
 * again at the new dimensions. The button or a long press writes the photo to a file and opens it
 * in an external viewer with read permission granted.
 */
package com.mirotor.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirotor.R;

import java.io.File;

public class ImageDisplayFragment extends Fragment
{
	private TextView mTextTitle;
	private CheckBox mCheckPrint;
	private TextView mImageNone;
	private CustomImageView mImageView;
	private EditText mEditRemark;

	/**
	 * The stored photo text; the view only holds a downsampled copy, and getImageString returns
	 * this string as it was set.
	 */
	private String imageString = null;

	private static final String SAVED_PRINT = "com.MiroTor.Helper.ImageDisplayFragment.SAVED_PRINT";
	private static final String SAVED_PHOTO = "com.MiroTor.Helper.ImageDisplayFragment.SAVED_PHOTO";
	private static final String SAVED_REMARK = "com.MiroTor.Helper.ImageDisplayFragment.SAVED_REMARK";

	public ImageDisplayFragment()
	{
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.fragment_image_display, container, false );

		mTextTitle = rootView.findViewById( R.id.text_image_display_title );
		mCheckPrint = rootView.findViewById( R.id.check_image_display_print );

		ImageButton mButtonView = rootView.findViewById( R.id.button_image_display_view );

		mButtonView.setOnClickListener( (view) -> viewImage() );

		mImageNone = rootView.findViewById( R.id.text_image_picker_none );

		mImageView = rootView.findViewById( R.id.image_picker_display );

		// setImageString may run before layout, when the view's height and width are still 0,
		// which makes calculateInSampleSize shrink the image heavily; this listener decodes again
		// with the real size.
		mImageView.setOnImageViewSizeChanged( ( view, width, height ) -> {

			if (!TextUtils.isEmpty( imageString ) )
			{
				mImageView.setImageBitmap( ImageHelper.stringToBitmap( imageString, mImageView.getHeight(), mImageView.getWidth() ) );
				showImage();
			}
		} );

		mImageView.setOnLongClickListener( (view) ->
		{
			viewImage();

			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		} );

		mEditRemark = rootView.findViewById( R.id.edit_image_display_remark );

		return rootView;
	}

	public void setTitle( String title )
	{
		mTextTitle.setText( title );
	}

	public void setValues( boolean print, String photo, String remark )
	{
		// The views are null until onCreateView has run, so this must be called after it.
		mCheckPrint.setChecked( print );
		setImageString( photo );
		mEditRemark.setText( remark );
	}

	public boolean getPrint()
	{
		return mCheckPrint.isChecked();
	}

	public String getImageString()
	{
		return imageString;
	}

	private void setImageString( String photo )
	{
		imageString = photo;
		// An empty photo clears the view instead of decoding it, and showImage then swaps in the
		// none label.
		mImageView.setImageBitmap( TextUtils.isEmpty( imageString ) ? null : ImageHelper.stringToBitmap( imageString, mImageView.getHeight(), mImageView.getWidth() ) );
		showImage();
	}

	public String getRemark()
	{
		return mEditRemark.getText().toString();
	}

	private void showImage()
	{
		if ( TextUtils.isEmpty(imageString ) )
		{
			mImageNone.setVisibility( View.VISIBLE );
			mImageView.setVisibility( View.GONE );
		}
		else
		{
			mImageNone.setVisibility( View.GONE );
			mImageView.setVisibility( View.VISIBLE );
		}
	}

	private void viewImage()
	{
		if ( TextUtils.isEmpty( imageString ) )
		{
			return;
		}

		// Each call writes a new file, and the method returns silently if no file could be
		// created.
		File file = ImageHelper.stringToFile( imageString );
		if ( file == null )
		{
			return;
		}

		Intent intent = new Intent( Intent.ACTION_VIEW );
		// A content URI from the FileProvider, with the read grant below, lets the external viewer
		// open a file that this app owns.
		intent.setDataAndType( ImageHelper.getUri( getActivity(), file ), "image/*" );
		intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
		startActivity( intent );
	}
}
