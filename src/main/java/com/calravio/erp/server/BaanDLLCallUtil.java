package com.calravio.erp.server;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Description:Class for calling Baan dll functions
 */
public class BaanDLLCallUtil
{
	/**
	 * Construct a new instance of this class.
	 */
	private BaanDLLCallUtil() {}
	
	private static final String PARAM_ERP_LANGUAGE_CODE = "i.clan";
	private static final String PARAM_ISO_LANGUAGE_CODE = "o.ilan";
		
	/**
	 * A value of 0 is passed as include.sessioncount, so session counts are not requested.
	 */
	private static final long INCLUDE_SESSIONCOUNT = 0;
		
	private static final String XFE_DLL_NAME = "ottdllxfe_gen";
	private static final String RPT_DLL_NAME = "ottdllrpt.com";
	private static final String STP_DLL_NAME = "ottstptcintdll";
	
	private static final String ATTRIBUTE_NAME = "NAME";
		
	//DLL functions for Package-Module mapping
	private final static String FUNCTION_GET_AVAILABLE_PACKAGE_COMBINATIONS = "get.available.package.combinations";
	/**
	 * Both this constant and FUNCTION_PACKAGE_MODULE_INFO name the same DLL function.
	 */
	private final static String FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB = "get.package.module.info.for.pkg.comb";

	
	private final static String FUNCTION_PACKAGE_MODULE_INFO = "get.package.module.info.for.pkg.comb";
	
	//DLL function to get iso code
	private final static String FUNCTION_ISO_LANGUAGE_CODE ="ttdllrpt.com.get.iso.language.code";
	
	//DLL function for languages
	private final static String FUNCTION_GET_AVAILABLE_LANGUAGES = "get.available.languages";
	
	//DLL function to get user
	private final static String FUNCTION_GET_USER = "tc.get.logname";
		
	//param name for the session count
	private static final String PARAM_SESSIONCOUNT ="include.sessioncount";
		
	private static final String PARAM_PACKCOMB = "pacc";

	
	public static String getPackageModuleAsXML(Connection a_connection, String a_packComb)
    {
		try
        {
			return callPackageModuleAsXML(a_connection, a_packComb);
		}
        catch(BaanDLLCallException e)
        {
			// An unknown function means the Baan release has no package or module support, so null
			// is returned instead of an error.
			if(e.getBaanDLLCall().functionIsUnknown())
            {
				//this baan release does not support packages/modules, so return null
                return null;
			}
			throw ExecutionException.createGeneralException("Baan DLL call \"" + 
																e.getBaanDLLCall().getFunction() + 
																"\" in \"" + 
																e.getBaanDLLCall().getDLL() + "\" failed: " + 
																e.getBaanDLLCall().getErrorsAsString(),
																null, e, false);
		}
	}	
	
	/**
	 * Calls the module as xml dll function.<br>
	 * This function returns an xml version of available packages
	 * and modules (of that package).
	 */
	private static String callPackageModuleAsXML(Connection a_connection, String a_packComb) 
	{

		// first we have to add the parameters for this function:
		Parameter sessCnt = new Parameter(PARAM_SESSIONCOUNT, "in");
		sessCnt.setType("i8"); 
		sessCnt.setValue(INCLUDE_SESSIONCOUNT);
		
		Parameter packComb = new Parameter(PARAM_PACKCOMB, "in");
        packComb.setType("string");
        packComb.setValue(a_packComb);		


		BaanDLLCall dllCall = 	a_connection.createDLLCall(XFE_DLL_NAME, 
															  FUNCTION_PACKAGE_MODULE_INFO, 
															  "node", 
															  new Parameter[]{sessCnt, packComb});
		dllCall.execute();
		return dllCall.getReturnXMLValueAsString();
	}
	
	

	public static String[] getPackageCombinations(Connection a_connection)
			throws BaanDLLCallException 
	{

		BaanDLLCall dllCall = a_connection.createDLLCall(	XFE_DLL_NAME,
																						FUNCTION_GET_AVAILABLE_PACKAGE_COMBINATIONS,
																						"node",
																						new Parameter[] {});
		dllCall.execute();
		Node node = dllCall.getReturnXMLValue();

		// the returned XML looks like:
		//		<NODE NAME="packageCombinations">
		//  		<NODE NAME="pacc_am_mealcard"/>
		//  		<NODE NAME="pacc_brd"/>
		//			<NODE NAME="pacc_brd_kbr"/>
		//			<NODE NAME="pacc_brd_pes"/>
		// 			<NODE NAME="pacc_erp"/>
		//			<NODE NAME="pacc_erp_ad"/>
		//			<NODE NAME="pacc_erp_svc"/>
		//			<NODE NAME="pacc_gt"/>
		//			<NODE NAME="pacc_gt_gur"/> 
		//		</NODE>
		
		    			
		if (node != null) {
			List result = new ArrayList();

			Node packComb = node.getFirstChild();
			// The loop stops at the first non-element child, so whitespace text nodes between NODE
			// elements would end it early.
			while (packComb != null && packComb instanceof Element) {
				String packCombName = ((Element) packComb)
						.getAttribute(ATTRIBUTE_NAME);

				if (packCombName != null) {
					result.add(packCombName);
				}
				packComb = packComb.getNextSibling();
			}
			return (String[]) result.toArray(new String[result.size()]);
		}
		else {
			// A null reply yields an empty array, never null.
			return new String[0];
		}
	}
	
	public static Node callAvailablePackagesAndModules(Connection a_connection, String a_packComb) throws BaanDLLCallException
	{
		Parameter[] parameterArray=new Parameter[0]; 
		
		// A null package combination calls the function with no parameters.
		if(a_packComb!=null)
		{
			//	first we have to add the parameters for this function:
			Parameter sesscnt = new Parameter(PARAM_SESSIONCOUNT, "in");
			sesscnt.setType("i8"); 
			sesscnt.setValue(INCLUDE_SESSIONCOUNT);
			
			Parameter pacc = new Parameter(PARAM_PACKCOMB, "in");
	        // Unlike the other callers, no type is set on the pacc parameter here.
	        pacc.setValue(a_packComb);
	        parameterArray =new Parameter[]{sesscnt, pacc};
		}
		BaanDLLCall dllCall = a_connection.createDLLCall(	XFE_DLL_NAME,
				FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB,
				"node",
				parameterArray);
		dllCall.execute();
		return dllCall.getReturnXMLValue();
	}

	public static Node callPackageModuleAsNode(Connection a_connection, String a_packComb) throws BaanDLLCallException
	{
		//first we have to add the parameters for this function:
		Parameter sessCnt = new Parameter(PARAM_SESSIONCOUNT, "in");
		sessCnt.setType("i8"); 
		sessCnt.setValue(INCLUDE_SESSIONCOUNT);
		
		Parameter packComb = new Parameter(PARAM_PACKCOMB, "in");
        packComb.setType("string");
        packComb.setValue(a_packComb);		

		BaanDLLCall dllCall = a_connection.createDLLCall(	XFE_DLL_NAME,
				FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB,
				"node",
				new Parameter[]{sessCnt, packComb});
		dllCall.execute();
		return dllCall.getReturnXMLValue();
	}
	
	/**
	 * Looks like languages xml:
	 * 
	 * <NODE NAME="LanguageInformation">
     *		<NODE NAME="Languages">
     *			<NODE NAME="Language">
     *				<NODE NAME="ID" VALUE="E"/>
     *				<NODE NAME="LanguageName" VALUE="ENGLISH"/>
     *				<NODE NAME="IsoLanName" VALUE="en-us"/>
     *				<NODE NAME="REG" VALUE="FINANCIAL"/>
     *				<NODE NAME="*" VALUE="eng"/>
     *				<NODE NAME="*" VALUE="1252"/>
     *				<NODE NAME="*" VALUE="eng"/>
     *				<NODE NAME="*" VALUE="1252"/>
     *			</NODE>
     * 			<NODE NAME="Language">
     *				<NODE NAME="ID" VALUE="D"/>
     *				<NODE NAME="LanguageName" VALUE="GERMAN"/>
     *				<NODE NAME="IsoLanName" VALUE="de-ch"/>
     *				<NODE NAME="REG" VALUE="FINANCIAL"/>
     *				<NODE NAME="*" VALUE="deu"/>
     *				<NODE NAME="*" VALUE="250"/>
     *				<NODE NAME="*" VALUE="deu"/>
     *				<NODE NAME="*" VALUE="850"/>
     *			</NODE>
     *		</NODE>
     *  </NODE>
     **
	 */
	public static Node callLanguagesAsNode(Connection a_connection) throws BaanDLLCallException
    {

		BaanDLLCall dllCall = a_connection.createDLLCall(	XFE_DLL_NAME,
																						FUNCTION_GET_AVAILABLE_LANGUAGES,
																						"node",
																						new Parameter[]{});
		dllCall.execute();
		return dllCall.getReturnXMLValue();
	}
	
	/**
	 * @param a_connection	The connection to use for getting iso language code
	 * @return				The iso code for the current language in baan erp
	 * @throws				BaanDLLCallException if we fail to execute the dll call
	 */
	public static String callIsoLanguageCode(Connection a_connection) throws BaanDLLCallException
    {
		// An empty language code asks for the current language.
		return callIsoLanguageCode(a_connection, "");
	}
	
	/**
	 * @param a_connection		The connection to use for getting iso language code
	 * @param a_languageCode	The erp language code to get iso language for
	 * @return					The iso language code for specified language
	 * @throws					BaanDLLCallException if dll call fails
	 */
	public static String callIsoLanguageCode(Connection a_connection, String a_languageCode) throws BaanDLLCallException
    {
		//first we have to add the parameters for this function:
		Parameter erpLanguageCode = new Parameter(PARAM_ERP_LANGUAGE_CODE, "in");
        erpLanguageCode.setType("string");
        erpLanguageCode.setValue(a_languageCode);

        Parameter isoLanguageCode = new Parameter(PARAM_ISO_LANGUAGE_CODE, "out");
        isoLanguageCode.setType("string");
        // The out parameter holds at most 10 characters.
        isoLanguageCode.setStringLength(10);
       
        BaanDLLCall dllCall = a_connection.createDLLCall(	RPT_DLL_NAME,
																						FUNCTION_ISO_LANGUAGE_CODE,
																						"boolean",
																						new Parameter[]{erpLanguageCode, isoLanguageCode});
		dllCall.execute();
		if(dllCall.getReturnBooleanValue())
        {
            String locale = isoLanguageCode.getStringValue();
		 	// The ISO form is turned into a Java locale style, for example "en-us" becomes
		 	// "en_us".
		 	locale = locale.replace('-', '_');
		    return locale;
        }
        else
        {
			return null;
        }
	}
	
	public static String getUser(Connection a_connection)
    {
		BaanDLLCall dllcall = a_connection.createDLLCall(STP_DLL_NAME, FUNCTION_GET_USER, "string", new Parameter[]{});
		String user = null;
		try
        {
			dllcall.execute();
			// Call failures are swallowed, so null means either the call failed or no user was
			// returned.
			user = dllcall.getReturnStringValue();
		}
        catch(BaanDLLCallException ex)
        {
		}
		return user;
	}
}
