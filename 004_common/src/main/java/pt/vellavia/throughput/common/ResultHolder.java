/*
 * Process-wide singleton that collects the throughput figures reported by handlers and threads.
 * Each figure is stored under a fresh random UUID key, so equal values never overwrite each other.
 * Deprecated callers sum completed results. Newer callers add completed results with a time span,
 * plus partial results, which computeAndGetResults scales by the longest completed time span.
 * invalidate drops everything and marks the run invalid until clear resets it.
 */
package pt.vellavia.throughput.common;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultHolder {

  private static final Logger LOG = LoggerFactory.getLogger(ResultHolder.class);
  private final static ResultHolder INSTANCE = new ResultHolder();
  private final Map<String, Float> completedResults;
  private final Map<String, Float> partialResults;
  private Float maxCompletedTime = 0f;
  private Boolean valid = true;
  /**
   * When set, only setResult ignores reports; the newer setters still record them.
   */
  private Boolean dummy = false;

  private ResultHolder() {
    this.completedResults = new ConcurrentHashMap<String, Float>();
    this.partialResults = new ConcurrentHashMap<String, Float>();
    this.maxCompletedTime = 0f;
  }

  public static ResultHolder getResultHolder() {
    return INSTANCE;
  }

  public void clear() {
    completedResults.clear();
    maxCompletedTime = 0f;
    partialResults.clear();
    valid = true;
  }

  @Deprecated //we should use setCompletedResult and setPartialResult
  public Float getResult() {
    Float localResult = 0f;
    for (Map.Entry<String, Float> entry : completedResults.entrySet()) {
      Float result = entry.getValue();
      localResult += result;
    }
    return localResult;
  }

  @Deprecated //we should use setCompletedResult and setPartialResult
  public Float getAndClearResult() {
    Float localResult = 0f;
    for (Map.Entry<String, Float> entry : completedResults.entrySet()) {
      Float result = entry.getValue();
      localResult += result;
    }
    clear();
    return localResult;
  }

  @Deprecated //we should use setCompletedResult and setPartialResult
  public void setResult(Float result) {
    if (dummy) {
      return;
    }
    completedResults.put(UUID.randomUUID().toString(), result);
  }

  public void setCompletedResult(Float result, Float timeSpan) {
    // maxCompletedTime tracks the longest span among completed results and is the divisor for
    // partial results.
    if (timeSpan > maxCompletedTime) {
      maxCompletedTime = timeSpan;
    }
    completedResults.put(UUID.randomUUID().toString(), result);
  }

  public void setPartialResult(Float result) {
    partialResults.put(UUID.randomUUID().toString(), result);
  }

  public Float computeAndGetResults() {
    // Partial results without any completed one have no divisor, so the run is invalidated and
    // null is returned; with no results at all the method returns 0.
    if (maxCompletedTime == 0f && partialResults.size() > 0) {
      LOG.debug("ResultHolder@computeAndGetResults: "
              + "Invalidating results since none of the treads was "
              + "able to successfully fininsh the test");
      this.invalidate();
      return null;
    }

    Float localResult = 0f;
    for (Map.Entry<String, Float> entry : completedResults.entrySet()) {
      Float result = entry.getValue();
      localResult += result;
    }
    for (Map.Entry<String, Float> entry : partialResults.entrySet()) {
      Float result = entry.getValue();
      // Example: completed results 800 and 1200 with a longest span of 10, plus one partial result
      // of 500, give 800 + 1200 + 500/10 = 2050.
      Float finalPartialResult = result / maxCompletedTime;
      localResult += finalPartialResult;
    }
    clear();
    return localResult;
  }

  public void invalidate() {
    valid = false;
    completedResults.clear();
    partialResults.clear();
    this.maxCompletedTime = 0f;
  }

  public boolean isValid() {
    // Checking validity can itself invalidate the results, by the same rule as
    // computeAndGetResults.
    if (partialResults.size() > 0 && maxCompletedTime == 0f) {
      LOG.debug("ResultHolder@isValid: "
              + "Invalidating results since none of the treads was "
              + "able to successfully fininsh the test");
      this.invalidate();
      return false;
    }
    return valid;
  }

  public void setDummy() {
    dummy = true;
  }
}
