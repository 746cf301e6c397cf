/*
 * Result codes; LiquidTask.checkStatusLegality returns either SUCCESS or FAILED from ResultCodes.
 */
package app.liquid.task;

public class TaskCodes {

	public interface SubResultCodes extends ResultCodes {
	}

	public interface ExtraResultCodes extends ResultCodes {
	}

	public interface ResultCodes {

		/**
		 * 结果状态 成功
		 */
		int SUCCESS = 1;

		/**
		 * 结果状态 失败
		 */
		int FAILED = -1;

		/**
		 * 结果状态  状态流程异常
		 */
		int ILLEGAL_STATUS = -2;
	}

}
