/*
 * Generic result with a type, an error code, a message and a typed payload, all as public fields.
 */
package unnamed;

public class BaseResult<T> {
	public int type;
	public int errorCode;
	public String message;
	public T data;
	
	public BaseResult(int type,int errorCode,String message,T data){
		this.type = type;
		this.errorCode = errorCode;
		this.message = message;
		this.data = data;
	}
}
