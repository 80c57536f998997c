/*
 * Moves images between Base64 strings, Bitmaps and files. The sized decoders make two passes: they
 * first read only the image bounds, then let calculateInSampleSize pick a power-of-two reduction
 * for the target size, then decode the subsampled bitmap, which keeps memory use near the display
 * size. Encoding compresses to JPEG at quality 10. stringToFile writes a full-quality PNG into a
 * new timestamped file under the public Pictures directory, which getUri can expose through the
 * FileProvider.
 */
package com.mirotor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class ImageHelper
{
	private static int calculateInSampleSize( BitmapFactory.Options options, int reqHeight, int reqWidth )
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// For example, a 4000x3000 image with a 500x400 target has halves of 2000 and 1500; the
		// factor grows 1, 2, 4 and stops because 1500/4 is not above 400, so the image decodes at
		// 1000x750.
		int inSampleSize = 1;

		if ( height > reqHeight || width > reqWidth )
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ( halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth )
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap stringToBitmap( String photo )
	{
		// Decodes at full resolution. Malformed Base64 makes Base64.decode throw
		// IllegalArgumentException, and bytes that are not an image make decodeByteArray return
		// null.
		byte[] photoBytes = Base64.decode( photo, Base64.DEFAULT );
		return BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length );
	}

	public static Bitmap stringToBitmap( String photo, int height, int width )
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		byte[] photoBytes = Base64.decode( photo, Base64.DEFAULT );

		// With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
		BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length, options );

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize( options, height, width );

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length, options );
	}

	public static Bitmap fileToBitmap( String filename, int height, int width )
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile( filename, options );

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize( options, height, width );

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile( filename, options );
	}

	public static String fileToString( String filename )
	{
		String encodedImage;
		Bitmap bitmap = BitmapFactory.decodeFile( filename );
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// decodeFile returns null for a missing or undecodable file, and compress is then called
		// on null; quality 10 trades heavy JPEG loss for a short string.
		bitmap.compress( Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream );
		byte[] imageBytes = byteArrayOutputStream.toByteArray();
		encodedImage = Base64.encodeToString( imageBytes, Base64.DEFAULT );

		return encodedImage;
	}

	public static String bitmapToString( Bitmap bitmap )
	{
		String encodedImage;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream );
		byte[] imageBytes = byteArrayOutputStream.toByteArray();
		encodedImage = Base64.encodeToString( imageBytes, Base64.DEFAULT );

		return encodedImage;
	}

	public static File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile adds random digits after this prefix, so calls within the same second
		// still get distinct names.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		return image;
	} //createImageFile

	/**
	 * A content URI for an image file made here, through the app's FileProvider. Other apps are
	 * handed this with a grant, as a file URI may not leave the app.
	 */
	public static Uri getUri( Context context, File file )
	{
		return FileProvider.getUriForFile( context, context.getPackageName() + ".fileprovider", file );
	}

	public static File stringToFile( String photo )
	{
		File photoFile = null;

		try
		{
			photoFile = createImageFile();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

		if ( photoFile != null )
		{
			FileOutputStream fos = null;

			try
			{
				fos = new FileOutputStream( photoFile );

				byte[] photoBytes = Base64.decode( photo, Base64.DEFAULT );
				Bitmap bitmap = BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length );
				// PNG is lossless, so the quality value is ignored and the file holds the decoded
				// pixels rather than the original JPEG bytes.
				bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
			} catch (
					FileNotFoundException e )
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					if ( fos != null )
					{
						fos.close();
					}
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}

		// If writing fails, the file that was created is still returned and may be empty; null
		// means only that the file could not be created.
		return photoFile;
	}

	public static Bitmap createWhiteBitmap( int width, int height )
	{
		Bitmap whiteBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas( whiteBitmap );
		Paint paint = new Paint();
		paint.setColor( Color.WHITE );
		paint.setStyle( Paint.Style.FILL);
		// drawPaint fills the whole canvas with the paint, leaving every ARGB_8888 pixel opaque
		// white.
		canvas.drawPaint( paint );

		return whiteBitmap;
	}
}
