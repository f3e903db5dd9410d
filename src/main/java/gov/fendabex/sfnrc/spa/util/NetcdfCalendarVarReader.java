/*
 * Converts a NetCDF time coordinate variable into java.util.Date values and finds which coordinate
 * of a data variable holds time. getCalendarDates first asks getCalendarDateUnit for a unit built
 * from the variable's units and calendar attributes. It then reads the raw values, from the bounds
 * variable when one is named, and turns each value into a date. getCalendarTimeVariable walks a
 * data variable's dimensions and uses isCalendarTimeVariable to accept the first coordinate
 * variable whose units parse as a date unit. Every lookup and read on the NetcdfFile holds that
 * file object's monitor.
 */
package gov.fendabex.sfnrc.spa.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import gov.usgs.jem.cerp.netcdf.util.NetcdfUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.time.CalendarDateUnit;
import ucar.nc2.time.CalendarPeriod;

/**
 * Utility class for reading calendar variables from a NetCDF file. 
 */
public final class NetcdfCalendarVarReader {

   //-------------------------------------------------------------------------
   // Fields
   //-------------------------------------------------------------------------
   
   /** Logger */
   private static Logger log = Logger.getLogger(NetcdfCalendarVarReader.class);
   
   /**
    * Message shared by every null check on the file argument.
    */
   private static final String NULL_NETCDF_ERROR = "NetCDF file writer cannot be null.";
   
   //-------------------------------------------------------------------------
   // Methods
   //-------------------------------------------------------------------------
   
   /**
    * Retrieves a collection of {@link Date} objects for a time variable within 
    * a specified NetCDF file.
    * @param p_NetcdfFile
    *           NetCDF file containing a time variable.
    * @param p_TimeVariableName
    *           Name of a time variable within a NetCDF file.
    * @param p_UseStartIndices
    *           When set to <code>true</code>, the start date is returned for
    *           variables having bounds defined.
    * @return Array of {@link Date} objects.
    * @throws Exception
    *            The specified variable was not found or an exception occured
    *            while attempting to read the variable information.
    */
   @SuppressWarnings({ "deprecation", "unchecked" })
   public static Date[] getCalendarDates(NetcdfFile p_NetcdfFile, String p_TimeVariableName, boolean p_UseStartIndices) throws Exception {

      // Guava throws NullPointerException for a null file and IllegalArgumentException for a null
      // or empty name, before anything is read.
      Preconditions.checkNotNull(p_NetcdfFile, NULL_NETCDF_ERROR);
      Preconditions.checkArgument(!Strings.isNullOrEmpty(p_TimeVariableName), "Invalid variable name provided.");

      Array timeVals = null;
      // The unit always comes from the named time variable, even when values are later read from
      // its bounds variable, so the bounds variable needs no units or calendar attributes of its
      // own.
      CalendarDateUnit cdUnit = getCalendarDateUnit(p_NetcdfFile, p_TimeVariableName);
      log.info(cdUnit.toString());
      
      int start = 0;
      int interval = 1;
 
      // Locking the file object serializes lookup and read with any other code that synchronizes
      // on the same instance; the conversion below uses only the read array and runs outside the
      // lock.
      synchronized (p_NetcdfFile) {
         
         Variable var = Preconditions.checkNotNull(p_NetcdfFile.findVariable(p_TimeVariableName), "The variable name %s could not be found.", p_TimeVariableName);
         
         Attribute boundsAttr = var.findAttribute("bounds");
         // A bounds variable stores two values per step, lower then upper, so flattened it reads
         // low, high, low, high. A stride of 2 from index 0 keeps the lower bounds and from index
         // 1 the upper ones: flattened bounds 0,1,1,2,2,3 with p_UseStartIndices false give 1, 2
         // and 3.
         if (boundsAttr != null) {
            var = Preconditions.checkNotNull(p_NetcdfFile.findVariable(boundsAttr.getStringValue()), "The bounds variable name %s could not be found.", boundsAttr.getStringValue());
            start = (p_UseStartIndices ? 0 : 1);
            interval = 2;
         }
         
         timeVals = var.read();
         
      }
      
      List<Integer> timeValList = Lists.newArrayList();
      
      // Without bounds, start is 0 and interval 1, so every element is kept in order; each is read
      // with getInt, so offsets are whole numbers of the unit.
      for (int i = start; i < timeVals.getSize(); i += interval) {
         timeValList.add(timeVals.getInt(i));
      }
      
      Date[] calList = new Date[timeValList.size()];
      
      CalendarPeriod timeUnit = cdUnit.getTimeUnit();
      // Only a period of exactly one year takes the calendar branch; any other field or a
      // multi-year period goes through makeCalendarDate.
      boolean isYears = (timeUnit.getField().equals(CalendarPeriod.Field.Year) && Double.compare(timeUnit.getValue(), 1.0) == 0);

      //Yearly offsets are added to the first date as calendar years.
      if (isYears) {
         
         // Calendar arithmetic adds real calendar years, so leap years do not drift the month and
         // day; the UTC zone keeps the local zone from shifting the result.
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
         
         Date refDate = cdUnit.makeCalendarDate(timeValList.get(0)).toDate();
         calendar.setTime(refDate);
         
         // The first value's date is stored as is; each later element becomes that first date plus
         // its distance from the first value in years, so values 1 and 3 land two calendar years
         // apart.
         calList[0] = refDate;
         
         for (int i = 1; i < timeValList.size(); i++) {
            // Resetting to the first date on every pass keeps offsets from piling up across
            // iterations.
            calendar.setTime(refDate);
            int offset = timeValList.get(i) - timeValList.get(0);
            calendar.add(Calendar.YEAR, offset);
            
            calList[i] = calendar.getTime();
         }
         
         return calList;
         
      } else {
         
         // Each value is converted on its own through the unit; an empty variable yields an empty
         // array here.
         for (int i = 0; i < timeValList.size(); i++) {
            calList[i] = cdUnit.makeCalendarDate(timeValList.get(i)).toDate();
         }
         
      }
      
      return calList;
   }
   
   /**
    * Retrieves the CalendarDateUnit for the specified time variable name.
    * @param p_NetcdfFile
    *           NetCDF file containing a time variable.
    * @param p_TimeVariableName
    *           Name of a time variable within a NetCDF file.  If the name is
    *           not defined as a time variable or is not found a RuntimeException
    *           is thrown.
    * @return 
    *           CalendarDateUnit
    * @throws Exception 
    *           The specified variable was not found or an exception occured
    *           while attempting to read the variable information.
    */
   @SuppressWarnings({ "deprecation", "unchecked" })
   public static CalendarDateUnit getCalendarDateUnit(NetcdfFile p_NetcdfFile, String p_TimeVariableName) throws Exception {
      
      Preconditions.checkNotNull(p_NetcdfFile, NULL_NETCDF_ERROR);
      Preconditions.checkArgument(!Strings.isNullOrEmpty(p_TimeVariableName), "Invalid variable name provided.");
      
      CalendarDateUnit cdUnit;
      
      Attribute attr = null;
      Attribute cal = null;
      
      // Same lock as getCalendarDates, covering the variable and attribute lookups.
      synchronized (p_NetcdfFile) {
         
         Variable var = Preconditions.checkNotNull(p_NetcdfFile.findVariable(p_TimeVariableName), "The variable name %s could not be found.", p_TimeVariableName);
         // Both units and calendar are required; a missing attribute throws NullPointerException
         // with the formatted message before any parsing happens.
         attr = Preconditions.checkNotNull(var.findAttribute("units"), "The attribute name %s for the variable %s could not be found.", "units", p_TimeVariableName);
         cal = Preconditions.checkNotNull(var.findAttribute("calendar"), "The attribute name %s for the variable %s could not be found.", "calendar", p_TimeVariableName);
         
      }
      
      String attrStringValue = attr.getStringValue();
      String calStringValue = cal.getStringValue();
      // CalendarDateUnit.of takes the calendar name first and the units string second.
      cdUnit = CalendarDateUnit.of(calStringValue, attrStringValue);
      
      return cdUnit;
   }
   
  /**
    * Attempts to find the first time variable associated with the original
    * variable.
    * 
    * If there is no associated time variable {@code null} is returned.
    * 
    * @param p_NetcdfFile
    *           NetCDF file containing a data variable.
    * @param p_DataVariableName
    *           Name of the variable whose time variable is to be returned.
    * @return The first time variable found or {@code null} if not found.
    */
   @SuppressWarnings("unchecked")
   public static Variable getCalendarTimeVariable(NetcdfFile p_NetcdfFile, String p_DataVariableName) {

      Preconditions.checkNotNull(p_NetcdfFile, NULL_NETCDF_ERROR);
      Preconditions.checkArgument(!Strings.isNullOrEmpty(p_DataVariableName), "Invalid variable name provided.");

      Variable dataVar = p_NetcdfFile.findVariable(p_DataVariableName);

      for (Dimension curDim : dataVar.getDimensions()) {
         // Coordinate variables share their dimension's name, so each dimension is looked up by
         // name; a dimension with no such variable yields null, which isCalendarTimeVariable
         // rejects.
         Variable coordVar = p_NetcdfFile.findVariable(NetcdfUtil.getName(curDim));
         if (isCalendarTimeVariable(coordVar)) {
            return coordVar;
         }
      }

      // Reached when no dimension has a time coordinate variable.
      return null;
   }

   /**
    * Checks the variable provided and returns <code>true</code> if it is a 
    * valid time (coordinate) variable.
    * @param p_Variable
    *           Variable to verify as a time variable.
    * @return
    *           <code>true</code> if the variable is a valid time variable,
    *           <code>false</code>, if the provided variable is not a time
    *           variable.
    */
   public static boolean isCalendarTimeVariable(Variable p_Variable) {
      
      // Only scalar or one-dimensional variables qualify, so a two-dimensional bounds variable is
      // never accepted.
      if ((p_Variable != null) && (p_Variable.getDimensions().size() <= 1)) {
         
         try {
            // A null calendar leaves the default to CalendarDateUnit; only whether the units
            // string parses matters, and any exception from parsing is read as not a time
            // variable.
            CalendarDateUnit.of(null, p_Variable.getUnitsString());
            return true;
         } catch (Exception e) {
            return false;
         }
         
      } else {
         
         return false;
      }
   }

}
