/*
 * Holds a fixed catalogue of eighteen haptic effects as two parallel arrays, one of names and one
 * of JSON pattern strings, matched by position. Nothing is parsed, validated or built at run time;
 * each pattern stays as the raw text written in the source, for code outside this class to read.
 * The two accessors each read one slot by index and return null instead of throwing when the index
 * falls outside the array, so a caller can probe either table with any int. The pairing holds only
 * because both arrays list exactly eighteen entries in the same order; no code checks that.
 */
package app.haptics.presets;

/**
 * Preset haptic effects. Each entry of effectNames names the JSON pattern (version 1)
 * at the same index of effectPatterns.
 */
public class HapticPresets {

    /**
     * Public constant holding the text PreBakedEffect. Neither accessor nor either table reads it,
     * so the lookups here behave the same whatever its text is. Changing its text affects only
     * code elsewhere that reads this field, which would have to agree with the new value.
     */
    public static final String preBakedEffectKey = "PreBakedEffect";

    /**
     * Upper-case preset names in alphabetical order, one per preset; the position of a name is the
     * index to pass to getEffectPattern for its JSON. Adding, removing or reordering a name
     * without the same edit in effectPatterns pairs names with the wrong patterns, and no code
     * detects the mismatch. Example: index 2 is CLICK and pattern 2 is a single transient event;
     * if a new name were inserted at index 2, getEffectName(2) would return that new name while
     * getEffectPattern(2) still returned the CLICK pattern. Keeping the alphabetical order also
     * keeps the two lists easy to compare by eye.
     */
    public static final String[] effectNames = new String[] {"BOMB", "CAMERA_SHUTTER", "CLICK", "CYMBAL",
                                                            "DOUBLE_CLICK", "DRUM", "FAILURE", "FIREWORKS",
                                                            "GUNSHOT", "PLUCKING", "RAMP_UP", "SOFT_CLICK",
                                                            "SUCCESS", "SWORD", "TAMBOURINE", "THUD",
                                                            "TICK", "TOGGLE_SWITCH"};

    /**
     * One JSON document per preset: Metadata with Version 1, and a Pattern array of Event objects
     * listed by rising RelativeTime. Each Event has Type transient or continuous and Parameters
     * with integer Frequency and Intensity; continuous events add a Duration and a four-point
     * Curve whose Time runs from 0 to exactly that Duration, with point Intensity in 0 to 1,
     * starting and ending at 0, and point Frequency in -100 to 100. Example, BOMB: a continuous
     * event at 0 with Duration 97 and curve times 0, 3, 74, 97, then transients at 105, 131 and
     * 176. The trailing comma adds no element.
     */
    public static final String[] effectPatterns = new String[] {
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-05-26\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 97,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": 82,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 25,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 3\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -100,\n" +
        "              \"Intensity\": 0.55,\n" +
        "              \"Time\": 74\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -100,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 97\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 54,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 63,\n" +
        "          \"Intensity\": 79\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 105\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 62,\n" +
        "          \"Intensity\": 45\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 131\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 27,\n" +
        "          \"Intensity\": 18\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 176\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-04-05\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 92,\n" +
        "          \"Intensity\": 71\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 92,\n" +
        "          \"Intensity\": 60\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 45\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 117,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 0.45,\n" +
        "              \"Time\": 29\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 115\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 117\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 25,\n" +
        "          \"Intensity\": 21\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 80\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 70,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 212\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 58,\n" +
        "          \"Intensity\": 31\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 257\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "    \"Metadata\":{\n" +
        "        \"Created\":\"2021-02-22\",\n" +
        "        \"Description\":\"Haptic editor design\",\n" +
        "        \"Version\":1\n" +
        "    },\n" +
        "    \"Pattern\":[\n" +
        "        {\n" +
        "            \"Event\":{\n" +
        "                \"Parameters\":{\n" +
        "                    \"Frequency\":85,\n" +
        "                    \"Intensity\":100\n" +
        "                },\n" +
        "                \"Type\":\"transient\",\n" +
        "                \"RelativeTime\":0\n" +
        "            }\n" +
        "        }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "\t\"Metadata\": {\n" +
        "\t\t\"Created\": \"2021-02-23\",\n" +
        "\t\t\"Description\": \"Copy from my project_6\",\n" +
        "\t\t\"Version\": 1\n" +
        "\t},\n" +
        "\t\"Pattern\": [{\n" +
        "\t\t\"Event\": {\n" +
        "\t\t\t\"Duration\": 158,\n" +
        "\t\t\t\"Parameters\": {\n" +
        "\t\t\t\t\"Curve\": [{\n" +
        "\t\t\t\t\t\"Frequency\": 0,\n" +
        "\t\t\t\t\t\"Intensity\": 0.0,\n" +
        "\t\t\t\t\t\"Time\": 0\n" +
        "\t\t\t\t}, {\n" +
        "\t\t\t\t\t\"Frequency\": 40,\n" +
        "\t\t\t\t\t\"Intensity\": 1.0,\n" +
        "\t\t\t\t\t\"Time\": 5\n" +
        "\t\t\t\t}, {\n" +
        "\t\t\t\t\t\"Frequency\": -19,\n" +
        "\t\t\t\t\t\"Intensity\": 0.51,\n" +
        "\t\t\t\t\t\"Time\": 36\n" +
        "\t\t\t\t}, {\n" +
        "\t\t\t\t\t\"Frequency\": 100,\n" +
        "\t\t\t\t\t\"Intensity\": 0.0,\n" +
        "\t\t\t\t\t\"Time\": 158\n" +
        "\t\t\t\t}],\n" +
        "\t\t\t\t\"Frequency\": 50,\n" +
        "\t\t\t\t\"Intensity\": 100\n" +
        "\t\t\t},\n" +
        "\t\t\t\"Type\": \"continuous\",\n" +
        "\t\t\t\"RelativeTime\": 0\n" +
        "\t\t}\n" +
        "\t}]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-02-22\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 70,\n" +
        "          \"Intensity\": 94\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 70,\n" +
        "          \"Intensity\": 74\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 101\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-02-23\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 188,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": -100,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -35,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 1\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -100,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 88\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -100,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 188\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 31,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-05-25\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 41,\n" +
        "          \"Intensity\": 73\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 70,\n" +
        "          \"Intensity\": 83\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 57\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 53,\n" +
        "          \"Intensity\": 57\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 115\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 68,\n" +
        "          \"Intensity\": 44\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 182\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-05-26\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 62,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 78,\n" +
        "          \"Intensity\": 97\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 169\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 78,\n" +
        "          \"Intensity\": 88\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 206\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 62\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 231\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 81\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 267\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 55\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 302\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 82\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 371\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 66\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 411\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 47\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 500\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 46\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 585\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 34\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 649\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 95,\n" +
        "          \"Intensity\": 8\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 787\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-05-26\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 27,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 1\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 26\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 27\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 56,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "    \"Metadata\": {\n" +
        "        \"Created\": \"2020-08-10\",\n" +
        "        \"Description\": \"Haptic editor design\",\n" +
        "        \"Version\": 1\n" +
        "    },\n" +
        "    \"Pattern\": [\n" +
        "\t\t{\n" +
        "            \"Event\": {\n" +
        "                \"Parameters\": {\n" +
        "                    \"Frequency\": 35,\n" +
        "                    \"Intensity\": 100\n" +
        "                },\n" +
        "                \"Type\": \"transient\",\n" +
        "                \"RelativeTime\": 0\n" +
        "            }\n" +
        "        },\n" +
        "\t   {\n" +
        "            \"Event\": {\n" +
        "                \"Duration\":285,\n" +
        "                \"Parameters\": {\n" +
        "                    \"Curve\": [\n" +
        "                        {\n" +
        "                            \"Frequency\": 0,\n" +
        "                            \"Intensity\": 0,\n" +
        "                            \"Time\": 0\n" +
        "                        },\n" +
        "                        {\n" +
        "                            \"Frequency\": 0,\n" +
        "                            \"Intensity\": 0.6,\n" +
        "                            \"Time\": 12\n" +
        "                        },\n" +
        "                        {\n" +
        "                            \"Frequency\": 0,\n" +
        "                            \"Intensity\": 0.1,\n" +
        "                            \"Time\": 267\n" +
        "                        },\n" +
        "                        {\n" +
        "                            \"Frequency\": 0,\n" +
        "                            \"Intensity\": 0,\n" +
        "                            \"Time\": 285\n" +
        "                        }\n" +
        "                    ],\n" +
        "                    \"Frequency\": 38,\n" +
        "                    \"Intensity\": 66\n" +
        "                },\n" +
        "                \"Type\": \"continuous\",\n" +
        "                \"RelativeTime\": 25\n" +
        "            }\n" +
        "        }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-05-26\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 233,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": -72,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -28,\n" +
        "              \"Intensity\": 0.26,\n" +
        "              \"Time\": 101\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 0,\n" +
        "              \"Intensity\": 1.0,\n" +
        "              \"Time\": 232\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": 48,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 233\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 68,\n" +
        "          \"Intensity\": 38\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "    \"Metadata\":{\n" +
        "        \"Created\":\"2021-02-22\",\n" +
        "        \"Description\":\"Haptic editor design\",\n" +
        "        \"Version\":1\n" +
        "    },\n" +
        "    \"Pattern\":[\n" +
        "        {\n" +
        "            \"Event\":{\n" +
        "                \"Parameters\":{\n" +
        "                    \"Frequency\":10,\n" +
        "                    \"Intensity\":100\n" +
        "                },\n" +
        "                \"Type\":\"transient\",\n" +
        "                \"RelativeTime\":0\n" +
        "            }\n" +
        "        }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2021-02-22\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 81,\n" +
        "          \"Intensity\": 58\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 81,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 106\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
        "{\n" +
        "    \"Metadata\":{\n" +
        "        \"Created\":\"2021-02-22\",\n" +
        "        \"Description\":\"Haptic editor design\",\n" +
        "        \"Version\":1\n" +
        "    },\n" +
        "    \"Pattern\":[\n" +
        "       {\n" +
        "      \"Event\" : {\n" +
        "        \"Duration\" : 532,\n" +
        "        \"Parameters\" : {\n" +
        "          \"Curve\" : [\n" +
        "            {\n" +
        "              \"Time\" : 0,\n" +
        "              \"Frequency\" : -100,\n" +
        "              \"Intensity\" : 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Time\" : 52,\n" +
        "              \"Frequency\" : 18,\n" +
        "              \"Intensity\" : 1\n" +
        "            },\n" +
        "            {\n" +
        "              \"Time\" : 104,\n" +
        "              \"Frequency\" : 21,\n" +
        "              \"Intensity\" : 0.27\n" +
        "            },\n" +
        "            {\n" +
        "              \"Time\" : 532,\n" +
        "              \"Frequency\" : 72,\n" +
        "              \"Intensity\" : 0\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\" : 56,\n" +
        "          \"Intensity\" : 100\n" +
        "        },\n" +
        "        \"RelativeTime\" : 6,\n" +
        "        \"Type\" : \"continuous\"\n" +
        "      }\n" +
        "     }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "\t\"Metadata\": {\n" +
        "\t\t\"Created\": \"2021-02-23\",\n" +
        "\t\t\"Description\": \"Haptic editor design\",\n" +
        "\t\t\"Version\": 1\n" +
        "\t},\n" +
        "\t\"Pattern\": [\n" +
        "\t{\n" +
        "\t\t\t\"Event\": {\n" +
        "\t\t\t\t\"Duration\": 37,\n" +
        "\t\t\t\t\"Parameters\": {\n" +
        "\t\t\t\t\t\"Curve\": [\n" +
        "\t\t\t\t\t{\n" +
        "\t\t\t\t\t\t\t\"Frequency\": 0,\n" +
        "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
        "\t\t\t\t\t\t\t\"Time\": 0\n" +
        "\t\t\t\t\t\t}, {\n" +
        "\t\t\t\t\t\t\t\"Frequency\": -63,\n" +
        "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
        "\t\t\t\t\t\t\t\"Time\": 5\n" +
        "\t\t\t\t\t\t},\n" +
        "\t\t\t\t\t\t{\n" +
        "\t\t\t\t\t\t\t\"Frequency\": 53,\n" +
        "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
        "\t\t\t\t\t\t\t\"Time\": 32\n" +
        "\t\t\t\t\t\t}, {\n" +
        "\t\t\t\t\t\t\t\"Frequency\": -77,\n" +
        "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
        "\t\t\t\t\t\t\t\"Time\": 37\n" +
        "\t\t\t\t\t\t}\n" +
        "\t\t\t\t\t],\n" +
        "\t\t\t\t\t\"Frequency\": 59,\n" +
        "\t\t\t\t\t\"Intensity\": 100\n" +
        "\t\t\t\t},\n" +
        "\t\t\t\t\"Type\": \"continuous\",\n" +
        "\t\t\t\t\"RelativeTime\": 0\n" +
        "\t\t\t}\n" +
        "\t\t}, {\n" +
        "\t\t\t\"Event\": {\n" +
        "\t\t\t\t\"Parameters\": {\n" +
        "\t\t\t\t\t\"Frequency\": 88,\n" +
        "\t\t\t\t\t\"Intensity\": 100\n" +
        "\t\t\t\t},\n" +
        "\t\t\t\t\"Type\": \"transient\",\n" +
        "\t\t\t\t\"RelativeTime\": 52\n" +
        "\t\t\t}\n" +
        "\t\t},\n" +
        "\t\t{\n" +
        "\t\t\t\"Event\": {\n" +
        "\t\t\t\t\"Parameters\": {\n" +
        "\t\t\t\t\t\"Frequency\": 95,\n" +
        "\t\t\t\t\t\"Intensity\": 40\n" +
        "\t\t\t\t},\n" +
        "\t\t\t\t\"Type\": \"transient\",\n" +
        "\t\t\t\t\"RelativeTime\": 119\n" +
        "\t\t\t}\n" +
        "\t\t},\n" +
        "\t\t{\n" +
        "\t\t\t\"Event\": {\n" +
        "\t\t\t\t\"Parameters\": {\n" +
        "\t\t\t\t\t\"Frequency\": 95,\n" +
        "\t\t\t\t\t\"Intensity\": 30\n" +
        "\t\t\t\t},\n" +
        "\t\t\t\t\"Type\": \"transient\",\n" +
        "\t\t\t\t\"RelativeTime\": 176\n" +
        "\t\t\t}\n" +
        "\t\t}\n" +
        "\t]\n" +
        "}",
        "{\n" +
        "    \"Metadata\":{\n" +
        "        \"Created\":\"2021-02-22\",\n" +
        "        \"Description\":\"Haptic editor design\",\n" +
        "        \"Version\":1\n" +
        "    },\n" +
        "    \"Pattern\":[\n" +
        "        {\n" +
        "            \"Event\":{\n" +
        "                \"Parameters\":{\n" +
        "                    \"Frequency\":55,\n" +
        "                    \"Intensity\":100\n" +
        "                },\n" +
        "                \"Type\":\"transient\",\n" +
        "                \"RelativeTime\":0\n" +
        "            }\n" +
        "        }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "    \"Metadata\":{\n" +
        "        \"Created\":\"2021-02-22\",\n" +
        "        \"Description\":\"Haptic editor design\",\n" +
        "        \"Version\":1\n" +
        "    },\n" +
        "    \"Pattern\":[\n" +
        "        {\n" +
        "            \"Event\":{\n" +
        "                \"Parameters\":{\n" +
        "                    \"Frequency\":100,\n" +
        "                    \"Intensity\":100\n" +
        "                },\n" +
        "                \"Type\":\"transient\",\n" +
        "                \"RelativeTime\":0\n" +
        "            }\n" +
        "        }\n" +
        "    ]\n" +
        "}",
        "{\n" +
        "  \"Metadata\": {\n" +
        "    \"Created\": \"2020-08-10\",\n" +
        "    \"Description\": \"Haptic editor design\",\n" +
        "    \"Version\": 1\n" +
        "  },\n" +
        "  \"Pattern\": [\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Duration\": 45,\n" +
        "        \"Parameters\": {\n" +
        "          \"Curve\": [\n" +
        "            {\n" +
        "              \"Frequency\": -20,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 0\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -20,\n" +
        "              \"Intensity\": 0.2,\n" +
        "              \"Time\": 10\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -20,\n" +
        "              \"Intensity\": 0.4,\n" +
        "              \"Time\": 35\n" +
        "            },\n" +
        "            {\n" +
        "              \"Frequency\": -20,\n" +
        "              \"Intensity\": 0.0,\n" +
        "              \"Time\": 45\n" +
        "            }\n" +
        "          ],\n" +
        "          \"Frequency\": 50,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"continuous\",\n" +
        "        \"RelativeTime\": 0\n" +
        "      }\n" +
        "    },\n" +
        "    {\n" +
        "      \"Event\": {\n" +
        "        \"Parameters\": {\n" +
        "          \"Frequency\": 90,\n" +
        "          \"Intensity\": 100\n" +
        "        },\n" +
        "        \"Type\": \"transient\",\n" +
        "        \"RelativeTime\": 56\n" +
        "      }\n" +
        "    }\n" +
        "  ]\n" +
        "}",
    };

    /**
     * Returns the preset name stored at index, or null for any index below 0 or at or beyond
     * effectNames.length, so callers must check for null rather than catch an exception. With the
     * current eighteen names the valid indexes are 0 to 17. Example: getEffectName(0) returns
     * BOMB, getEffectName(17) returns TOGGLE_SWITCH, and both getEffectName(18) and
     * getEffectName(-1) return null. Passing the same index to getEffectPattern yields the JSON
     * for that effect, which is how a name is tied to its pattern; there is no lookup by name, so
     * finding a pattern from a name means first finding its index in effectNames.
     */
    public static String getEffectName(int index){
        // Both bounds are needed: Java array access with a negative index, or with one equal to or
        // above the length, throws ArrayIndexOutOfBoundsException, and this test turns both cases
        // into a null result. The strict less-than keeps the highest accepted index at length
        // minus one, so with eighteen names index 17 passes and index 18 fails. Because the length
        // is read from the array itself, adding or removing names changes the accepted range
        // without any other edit here.
        if (index >= 0 && index < effectNames.length){
            // Hands back the element stored in the table; a Java String cannot be changed, so the
            // caller cannot alter the table through this returned value.
            return effectNames[index];
        } else {
            // Null is the only signal of a bad index; there is no separate error path, so a caller
            // that passes the result straight into a string operation without checking gets a
            // NullPointerException at that later point, not inside this method.
            return null;
        }
    }

    /**
     * Returns the raw JSON text of the preset at index, or null when index is out of range,
     * testing against effectPatterns.length rather than effectNames.length. Both arrays hold
     * eighteen entries, so the valid range is the same, 0 to 17, and each index pairs one name
     * with one pattern. Example: getEffectPattern(16) returns the TICK document, a single
     * transient event at RelativeTime 0 with Frequency 100 and Intensity 100, while
     * getEffectPattern(18) returns null. The string is returned unparsed, so any JSON reading, and
     * any handling of a malformed document, happens in the caller.
     */
    public static String getEffectPattern(int index){
        // Same guard as in getEffectName, but measured on this array; if the two arrays ever had
        // different lengths, one index could return text here and null from the other accessor, or
        // the reverse, so a caller relying on one accessor's null to bound a loop would then read
        // past or stop short of the other.
        if (index >= 0 && index < effectPatterns.length){
            // The returned text keeps its own whitespace and key order, which differ between
            // entries: some use tabs, some spaces, and SWORD lists Time before Frequency in its
            // curve and RelativeTime before Type. A consumer must therefore read fields by key,
            // not by position or layout. Some curve intensities are written as 0 or 1 rather than
            // 0.0 or 1.0; JSON does not tell these apart, so a reader that expects decimal numbers
            // must accept both forms.
            return effectPatterns[index];
        } else {
            // Null here matches the out-of-range result of getEffectName, so a loop that counts up
            // from 0 can stop at the first null from either method and, with the current tables,
            // will have visited all eighteen presets.
            return null;
        }
    }

}
