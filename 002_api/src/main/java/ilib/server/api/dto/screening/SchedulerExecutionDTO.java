/*
 * Plain bean with a no-argument constructor for deserialising and a full one for building. The id
 * is a boxed Long so it can be absent, while progress, as an int, reads 0 when unset.
 */
package ilib.server.api.dto.screening;

/**
 * One chunk of a job as the scheduler runs it: its scheduler id, state text, progress in percent
 * and error message.
 */
public class SchedulerExecutionDTO {


	// Constructors
	public SchedulerExecutionDTO() {}


	public SchedulerExecutionDTO(Long schedulerId, String status, int progress, String errorMessage) {
		this.schedulerId = schedulerId;
		this.status = status;
		this.progress = progress;
		this.errorMessage = errorMessage;
	}
	//</>




	// Methods
	public String getErrorMessage() {
		return errorMessage;
	}


	public int getProgress() {
		return progress;
	}


	public Long getSchedulerId() {
		return schedulerId;
	}


	public String getStatus() {
		return status;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}


	public void setSchedulerId(Long schedulerId) {
		this.schedulerId = schedulerId;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	/**
	 * Prints all four fields in declaration order, with a null id or message shown as null.
	 */
	@Override
	public String toString() {
		return "SchedulerExecutionDTO [schedulerId=" + schedulerId + ", status=" + status + ", progress=" + progress + ", errorMessage=" + errorMessage + "]";
	}
	//</>




	// Fields
	private Long schedulerId;
	private String status;
	private int progress;
	private String errorMessage;
	//</>
}
