package com.fentazo.auctions.svc.node;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class FieldsetTest {

    @Test
    public void wireNamesAreLowerCaseNamesOrTheGivenHyphenatedOnes() {
        List<String> wire = Arrays.stream(Fieldset.values()).map(Fieldset::toString).collect(Collectors.toList());
        assertEquals(Arrays.asList("summary", "description", "wine", "timed-auction", "detail",
                "document-repository", "real-estate-detail", "reserve-status", "real-estate-summary", "youtube",
                "360-images", "live-bid-timed-count", "condition-report", "highlight-header"), wire);
    }
}
