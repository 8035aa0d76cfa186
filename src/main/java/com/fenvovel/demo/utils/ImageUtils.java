package com.fenvovel.demo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ImageUtils {

	/**
	 * Bitmap to int array.
	 * @param bmp the image in bitmap.
	 * @return the int array for image.
	 */
	public static int[] Bitmap2Ints(Bitmap bmp) {
		// Pixels come back row by row with the width as stride, each as an ARGB int.
		int[] intArray = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(intArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return intArray;
	}
	
	/**
	 * Bitmap to byte array
	 * @param bm the image in Bitmap
	 * @return the byte array of input Bitmap
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * For devices working with Portrait mode, it's required to 
	 * adjust to camera to Portrait mode, then adjust the direction
	 * of image.
	 * @param bm original image got from camera.
	 * @param orientationDegree the degree of camera display.
	 * @return the adjusted Bitmap
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, int orientationDegree) {  
		float targetX, targetY;  
        // With 90 degrees and a 640x480 input, rotating about the centre puts the source origin at
        // (560, -80); the shift moves it to (480, 0), the top right of the 480x640 output.
        if (orientationDegree == 90) {  
            targetX = bm.getHeight();  
            targetY = 0;   
        } else {  
            targetX = 0;  
            targetY = bm.getWidth();   
        } 
        final float[] values = new float[9];  

        Matrix m = new Matrix();  
        m.setRotate(orientationDegree, bm.getWidth() / (float) 2, bm.getHeight() / (float) 2);  
		m.getValues(values); 
		float x1 = values[Matrix.MTRANS_X];   
		float y1 = values[Matrix.MTRANS_Y];   
		m.postTranslate(targetX - x1, targetY - y1);  

        Bitmap bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);  
  
        Paint paint = new Paint();  
        Canvas canvas = new Canvas(bm1); 
        canvas.drawBitmap(bm, m, paint);  
  
        return bm1;  
    }  
	
	/**
	 * Adjust the image orientation.
	 * @param bm original image
	 * @param orientationDegree the degree to change for
	 * @return adjusted image
	 */
	public static Bitmap adjustBmpRotation(Bitmap bm, float orientationDegree) {  
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        // The result is sized to the rotated bounds; with an identity matrix the platform may
        // return bm itself.
        Bitmap compressedBmp = Bitmap.createBitmap(
        		bm, 0, 0, bm.getWidth(), bm.getHeight(),
        		matrix, true);
        return compressedBmp;  
    }
	
	/**
	 * flip an image vertically
	 * @param original original image to be flipped
	 * @return flipped vertical image
	 */
	public static Bitmap flipBitmapVertical(Bitmap original) {
		Matrix flipHorizontalMatrix = new Matrix();
		// Row y maps to height - y, so row 0 lands at the bottom edge.
		flipHorizontalMatrix.setScale(1, -1);
		flipHorizontalMatrix.postTranslate(0, original.getHeight());
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		
		Paint paint = new Paint();
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, flipHorizontalMatrix, paint);
		
		return result;
	}
	
	/**
	 * flip an image horizontally
	 * @param original original image to be flipped
	 * @return flipped horizontal image
	 */
	public static Bitmap flipBitmapHorizontal(Bitmap original) {
		Matrix flipHorizontalMatrix = new Matrix();
		// Column x maps to width - x, mirroring left and right.
		flipHorizontalMatrix.setScale(-1, 1);
		flipHorizontalMatrix.postTranslate(original.getWidth(), 0);
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		
		Paint paint = new Paint();
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, flipHorizontalMatrix, paint);
		
		return result;
	}
	
	/**
	 * Flip an RGB ByteBuffer vertically (reverse the row order)
	 * @param src RGB source buffer
	 * @return a new buffer with the rows in reverse order
	 */
	public static ByteBuffer reverseRGBByteBuffer(ByteBuffer src, int width, int height) {
		// src must hold width*height*3 tightly packed bytes. Absolute get and put leave both
		// positions at 0. With width 2 and height 2, bytes 0-5 of row 0 go to offsets 6-11.
		ByteBuffer dst = ByteBuffer.allocate(width * height * 3);
		for (int i = 0; i < height; i++) {
	        for (int j = 0; j < width; j++) {
	            for (int k = 0; k < 3; k++) {
	            	dst.put((((height - i - 1) * width + j) * 3 + k),
	            		src.get(((i * width + j) * 3) + k));
	            }
	        }
	    }
		return dst;
	}
	
	
	/**
	 * Yields the unsigned value 0 to 255; byte -16 gives 15*16 + 0 = 240.
	 */
	public static int convertByteToInt(byte b){ 
		int value; 
		int temp = b; 
		value = temp>>4 & 0x0f; 
		value = value * 16; 
		temp = b; 
		value += temp & 0x0f; 
		return value; 
	}
	
	public static int[] convertByteToColor(byte[] data){ 
		int [] color= null; 
		int size = data.length; 
		if (size == 0) { 
			return null; 
		} 
		int flag = 0; 
		if (size % 3 != 0) { 
			flag = 1; 
		} 
		// Empty input returns null. A length not divisible by 3 drops the leftover bytes and
		// appends one opaque black pixel, so 7 bytes give 2 pixels plus 0xff000000.
		color = new int[size / 3 + flag]; 
		if (flag == 0) { 
			for (int i = 0; i < color.length; i++) { 
				int r = convertByteToInt(data[i * 3]);        //red 
				int g = convertByteToInt(data[i * 3 + 1]);    //green 
				int b = convertByteToInt(data[i * 3 + 2]);    //blue 
				// Packs as 0xAABBGGRR with alpha forced to 0xff.
				color[i] = (0xff<<24) | (b<<16) | (g<<8) | (r); 
			} 
		} else { 
			for (int i = 0; i < color.length - 1; i++) { 
				int r = convertByteToInt(data[i * 3]);        //red 
				int g = convertByteToInt(data[i * 3 + 1]);    //green 
				int b = convertByteToInt(data[i * 3 + 2]);    //blue 
				color[i] = (0xff<<24) | (b<<16) | (g<<8) | (r); 
			} 
			color[color.length - 1] = 0xff000000; 
		} 
		return color; 
}
	
	public static int[] convertByteToABGR(byte[] data){ 
		int [] color= null; 
		int size = data.length; 
		if (size == 0) { 
			return null; 
		} 
		int flag = 0; 
		if (size % 4 != 0) { 
			flag = 1; 
		} 
		// Same rule with 4-byte groups: 9 bytes give 2 pixels plus 0xff000000, and the fourth byte
		// never reaches the result.
		color = new int[size / 4 + flag]; 
		if (flag == 0) { 
			for (int i = 0; i < color.length; i++) { 
				int r = convertByteToInt(data[i * 4]);        //red 
				int g = convertByteToInt(data[i * 4 + 1]);    //green 
				int b = convertByteToInt(data[i * 4 + 2]);    //blue 
				convertByteToInt(data[i * 4 + 3]);            //alpha, unused 
				color[i] = (0xff<<24) | (b<<16) | (g<<8) | (r); 
			} 
		} else { 
			for (int i = 0; i < color.length - 1; i++) { 
				int r = convertByteToInt(data[i * 4]);        //red 
				int g = convertByteToInt(data[i * 4 + 1]);    //green 
				int b = convertByteToInt(data[i * 4 + 2]);    //blue 
				convertByteToInt(data[i * 4 + 3]);            //alpha, unused 
				color[i] = (0xff<<24) | (b<<16) | (g<<8) | (r); 
			} 
			color[color.length - 1] = 0xff000000; 
		} 
		return color; 
}
	
	public static int[] reverseIntBuffer(IntBuffer rgbaData, int width, int height) {
		Bitmap originalImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The buffer needs width*height ints from its current position; the copy advances that
		// position.
		originalImg.copyPixelsFromBuffer(rgbaData);
		Bitmap resultImg = ImageUtils.flipBitmapVertical(originalImg);
		int[] reverseData = ImageUtils.Bitmap2Ints(resultImg);
		// Both bitmaps are recycled only after their pixels were read into reverseData.
		if (originalImg != null) {
    		originalImg.recycle();
    	}
        if (resultImg != null) {
        	resultImg.recycle();
        }
        return reverseData;
     }

}
