package bu.sra.irradiancemodel;

import bu.image.Image;

/**
 * Calibration models for GOES 11 satellite images.
 * The raw intensities are calibrated into their physical values, either as radiance
 * or as albedo.
 */
public class ImageCalibration {

   public enum Source {
      GOES11_BAND_01("GOES11_BAND_01", ImageCalibration.GOES11_BAND_01),
      GOES11_BAND_02("GOES11_BAND_02", ImageCalibration.GOES11_BAND_02),
      GOES11_BAND_03("GOES11_BAND_03", ImageCalibration.GOES11_BAND_03),  
      GOES11_BAND_04("GOES11_BAND_04", ImageCalibration.GOES11_BAND_04),
      GOES11_BAND_05("GOES11_BAND_05", ImageCalibration.GOES11_BAND_05);  
      
      private final String    source;
      private final int       sourceEnum;
      
      private Source(final Source pSource) {
         this.source    = pSource.source;
         this.sourceEnum = pSource.sourceEnum;
      }
      
      private Source(final String pSource, final int pSourceEnum) {
         this.source    = pSource;
         this.sourceEnum = pSourceEnum;
      }
      
      /** Looks up a source by name, or null if unknown. **/
      public static Source getSource(final String pSource) {
         for (Source val : Source.values()) {
            // Names are matched exactly and case-sensitively against the enum's stored string.
            if (pSource.equals(val.source)) { return(val); }
         }
         return(null);
      } /** getSource() **/
      
      /** Looks up a source number by name, or -1 if unknown. **/
      public static int getSource(final String pSource, final int pSourceInt) {
         for (Source val : Source.values()) {
            if (pSource.equals(val.source)) { return(val.sourceEnum); }
         }
         return(-1);
      } /** getSource() **/
   }
   
   /**
    * These numbers are the values the Source enum returns, so they must stay in step with it.
    */
   public static final int GOES11_BAND_01 = 0;
   public static final int GOES11_BAND_02 = 1;
   public static final int GOES11_BAND_03 = 2;
   public static final int GOES11_BAND_04 = 3;
   public static final int GOES11_BAND_05 = 4;
   

   public enum CalType {
      RADIANCE("RADIANCE", ImageCalibration.RADIANCE),
      ALBEDO("ALBEDO", ImageCalibration.ALBEDO);
               
      private final String    calType;
      private final int       calTypeEnum;
      
      private CalType(final CalType pCalType) {
         this.calType    = pCalType.calType;
         this.calTypeEnum = pCalType.calTypeEnum;
      }
      
      private CalType(final String pCalType, final int pCalTypeEnum) {
         this.calType    = pCalType;
         this.calTypeEnum = pCalTypeEnum;
      }
      
      /** Looks up a calibration type by name, or null if unknown. **/
      public static CalType getCalType(final String pCalType) {
         for (CalType val : CalType.values()) {
            if (pCalType.equals(val.calType)) { return(val); }
         }
         return(null);
      } /** getCalType() **/
      
      /** Looks up a calibration type number by name, or -1 if unknown. **/
      public static int getCalType(final String pCalType, final int pCalTypeInt) {
         for (CalType val : CalType.values()) {
            if (pCalType.equals(val.calType)) { return(val.calTypeEnum); }
         }
         return(-1);
      } /** getCalType() **/
   } /** CalType enum **/
   public static final int RADIANCE = 0;
   public static final int ALBEDO = 1;
   
   /** Code for calibrating a GOES11 image. **/
   public static Image calImage(final Image pImage, final String pSource, final String pCalType) {
      Source       source = Source.getSource(pSource);      
      CalType      calType = CalType.getCalType(pCalType);
      
      // Only band 1 has coefficients here, so every other source, and an unknown type, returns null.
      if(source == null || calType == null) return(null);
      switch(source) {
         case GOES11_BAND_01:    return(CalGOES11.calImage(pImage, calType));
      } /** switch(source) **/
      return(null);
   } /** calImage() **/

   
   private static class CalGOES11 {
      public static final int DATA_OFFSET = 4; // Row offset subtracted before picking the coefficient.

      public static final double[] CAL_COEFF_M = {
         0.5561568,
         0.5552979, 
         0.5558981,
         0.5577627, 
         0.5557238, 
         0.5587978, 
         0.5586530, 
         0.5528971
      }; /** Calibration coefficients depend on the scan line. The pattern repeats every 8 rows. **/
      
      public static final double[] CAL_COEFF_B = {
         -16.129, 
         -16.104,
         -16.121,
         -16.175,
         -16.116,
         -16.205,
         -16.201,
         -16.034
      };
      public static final int X0 = 29;      /** Raw count offset subtracted before scaling. **/
      public static final double K = 0.00201524; /** Radiance to albedo factor. **/
      
      public static Image calImage(final Image pImage, final CalType pCalType) {
         int imageRows = pImage.numRows();
         int imageCols = pImage.numCols();
         int calIndex = 0;
         int[] imageOffsets = pImage.getRawOffset();
         double[][] calArray = pImage.get(PerezModel.ImageComponent.INTENSITY.toString());
         for(int i = 0; i < imageRows; i++) {
            // The coefficient row is the absolute scan line modulo 8, taken into 0..7 for lines
            // above DATA_OFFSET too. For example, with a row offset of 10, row 0 gives
            // (0 + 10 - 4) mod 8 = 6, which uses M = 0.5586530, and with 0 it gives 4.
            calIndex = Math.floorMod(i + imageOffsets[1] - DATA_OFFSET, 8);
            for(int j = 0; j < imageCols; j++) {
               switch(pCalType) {
                  // For a raw count of 129, radiance is 0.5586530 * (129 - 29) = 55.8653. Only the
                  // slope is applied, not CAL_COEFF_B.
                  case RADIANCE: calArray[i][j] = CAL_COEFF_M[calIndex] * (calArray[i][j] - X0);break;
                  // Albedo is radiance scaled by K, so the count of 129 above gives 55.8653 *
                  // 0.00201524 ≈ 0.11258.
                  case ALBEDO:   calArray[i][j] = K * CAL_COEFF_M[calIndex] * (calArray[i][j] - X0);break;
               }
               // Counts below X0 would give negative radiance or albedo, so they are clamped to
               // zero.
               if(calArray[i][j] < 0.0) {
                  calArray[i][j] = 0.0;
               }
            }
         }
         // The calibrated values replace the intensity component, and the same image object is
         // returned.
         pImage.set(calArray, PerezModel.ImageComponent.INTENSITY.toString());
         return(pImage);
      }
   }
}
