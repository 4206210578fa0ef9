package ilib.server;

import ilib.server.utils.ApiException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

/**
 * Handles exceptions in a sophisticated way, i.e. it enlists for every exception which extends the exception class a 
 * fallback handling method.
 *
 */
@ControllerAdvice(annotations = RestController.class)
public class GlobalExceptionHandler {
    
    private static final Logger log = LogManager.getLogger();
    
    /**
     * Only ApiException is routed here; Spring picks the closest matching exception type, so this
     * wins over the Exception fallback below.
     */
    @ExceptionHandler(ApiException.class)
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ResponseEntity<String> handleApiException(Exception ex, WebRequest request) {
        log.error("ApiException encountered: ", ex);
        // The message of the ApiException is sent to the client unchanged, still with status 500.
        return new ResponseEntity<>(ex.getMessage(), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    /**
     * Catch-all for any exception not matched by a more specific handler in this advice.
     */
    @ExceptionHandler(Exception.class)
    @Order(Ordered.LOWEST_PRECEDENCE)
    public ResponseEntity<String> handleException(Exception ex, WebRequest request) {
        log.error("Unexpected error: ", ex);
        return new ResponseEntity<>("An unexpected error occured. "
                + "Please inform the developers: " + ex.getMessage(), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    
    /**
     * Provides handling for exceptions thrown by inputs that fail to pass the validation checks.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @Order(Ordered.HIGHEST_PRECEDENCE)
    protected ResponseEntity<String> handleMethodArgumentNotValid(
            MethodArgumentNotValidException ex, WebRequest request) {
        // Every field error is listed on its own line; with no field errors the body is just the
        // heading.
        log.error("Validation Error: ", ex);
        StringBuilder allErrorsString = new StringBuilder("Validation error(s):");
        ex.getBindingResult().getFieldErrors().forEach(fieldError -> allErrorsString.append(String.format(
                "\nInvalid value submitted for %s: %s", fieldError.getField(), fieldError.getRejectedValue())));
        // Unlike the other handlers, this one returns 400 and no explicit headers.
        return new ResponseEntity<>(allErrorsString.toString(), HttpStatus.BAD_REQUEST);
    }
}
