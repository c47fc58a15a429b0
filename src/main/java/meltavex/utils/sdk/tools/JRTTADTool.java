/*
 * Keeps one static, process-wide flag that SetInitState writes and GetInitState reads;
 * GetJRTTState returns false.
 */
package meltavex.utils.sdk.tools;

public class JRTTADTool {
	private static boolean IsInit = false;
	public static boolean GetJRTTState(){
		if (!IsInit){
			
		}
		return false;
	}
	public static void SetInitState(boolean b){
		IsInit = b;
	}
	public static boolean GetInitState(){
		return IsInit;
	}
}
