/*
 * Exposes two read-only GET endpoints under /status. One is a liveness check that answers true
 * with HTTP 200. The other asks the injected cluster executor for the usage of the queue named in
 * settings and returns that text. Executor failures surface as ApiException carrying the
 * underlying message.
 */
package ilib.server.controller;

import ilib.server.SettingsManager;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.utils.ApiException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/status")
public class StatusController {

	@Autowired
	private SettingsManager settingsManager;

	@Autowired
	private AbstractClusterExecutor clusterExecutor;

	@RequestMapping(value = "", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseEntity<Boolean> status() {
		// No injected service is touched here, so a 200 shows only that the web layer responded.
		return new ResponseEntity<>(true, HttpStatus.OK);
	}

	@RequestMapping(value = "/queue", method = RequestMethod.GET)
	public
	@ResponseBody ResponseEntity<String> queueStatus() throws ApiException {
		String retVal;
		try {
			// The queue name is fetched from settings on each request rather than held in this
			// controller.
			retVal = clusterExecutor.getClusterUsage(settingsManager.getSgeQueue());
		} catch (ClusterExecutorException e) {
			// The caller sees the executor's message, prefixed, instead of a
			// ClusterExecutorException.
			throw new ApiException("Could not determine queue status: " + e.getMessage());
		}
		return new ResponseEntity<>(retVal, HttpStatus.OK);
	}


}
