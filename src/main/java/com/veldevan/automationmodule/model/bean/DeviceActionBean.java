/*
 * Models a device's capability description: an AbilityDslBean with a profile, a schema string and
 * lists of services, properties and events, plus a flat list of SimplifyAbilityDTOsBean entries
 * naming each ability. The @SerializedName annotations map JSON keys 0, 1 and 2, which cannot be
 * Java names, onto item0 to item2 in the various specs classes when Gson fills these beans. Every
 * nested level is Serializable so the whole description can be Java-serialized together. Only some
 * classes have accessors; the rest keep private fields that only reflection-based mapping such as
 * Gson's can set.
 */
package com.veldevan.automationmodule.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceActionBean implements Serializable {
    private AbilityDslBean abilityDsl;
    /**
     * Stored and returned as the same reference, not a copy; null until set.
     */
    private List<SimplifyAbilityDTOsBean> simplifyAbilityDTOs;

    public AbilityDslBean getAbilityDsl() {
        return abilityDsl;
    }

    public List<SimplifyAbilityDTOsBean> getSimplifyAbilityDTOs() {
        return simplifyAbilityDTOs;
    }

    public void setAbilityDsl(AbilityDslBean abilityDsl) {
        this.abilityDsl = abilityDsl;
    }

    public void setSimplifyAbilityDTOs(List<SimplifyAbilityDTOsBean> simplifyAbilityDTOs) {
        this.simplifyAbilityDTOs = simplifyAbilityDTOs;
    }

    @Override
    public String toString() {
        return "DeviceActionBean{" +
                "abilityDsl=" + abilityDsl +
                ", simplifyAbilityDTOs=" + simplifyAbilityDTOs +
                '}';
    }

    public static class SimplifyAbilityDTOsBean implements Serializable {

        private String categoryType;
        private String identifier;
        private String name;
        /**
         * Has no getter or setter, so it is read only by toString and set only by field-level
         * mapping.
         */
        private int type;

        public String getCategoryType() {
            return categoryType;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "SimplifyAbilityDTOsBean{" +
                    "categoryType='" + categoryType + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    public static class AbilityDslBean implements Serializable {

        private ProfileBean profile;
        private String schema;
        private List<ServicesBean> services;
        private List<PropertiesBean> properties;
        private List<EventsBean> events;

        public List<EventsBean> getEvents() {
            return events;
        }

        public ProfileBean getProfile() {
            return profile;
        }

        public List<PropertiesBean> getProperties() {
            return properties;
        }

        public String getSchema() {
            return schema;
        }

        public List<ServicesBean> getServices() {
            return services;
        }

        public void setEvents(List<EventsBean> events) {
            this.events = events;
        }

        public void setProfile(ProfileBean profile) {
            this.profile = profile;
        }

        public void setProperties(List<PropertiesBean> properties) {
            this.properties = properties;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public void setServices(List<ServicesBean> services) {
            this.services = services;
        }

        @Override
        public String toString() {
            return "AbilityDslBean{" +
                    "schema='" + schema + '\'' +
                    ", profile=" + profile +
                    ", services=" + services +
                    ", properties=" + properties +
                    ", events=" + events +
                    '}';
        }

        /**
         * productKey has no accessors, so only field-level mapping can set it and no method here
         * reads it.
         */
        public static class ProfileBean implements Serializable {
            private String productKey;
        }

        public static class ServicesBean implements Serializable {

            private String identifier;
            private String method;
            private String type;
            private String name;
            private boolean required;
            private String desc;
            private String callType;
            /**
             * List<?> carries no element type, so these lists are not tied to InputDataBean by the
             * type system; InputDataBean is a separate nested class that neither list names.
             */
            private List<?> outputData;
            private List<?> inputData;

            public static class InputDataBean implements Serializable {

                private DataTypeBean dataType;
                private String identifier;
                private String name;

                public static class DataTypeBean implements Serializable {

                    private String type;
                    private SpecsBean specs;

                    public static class SpecsBean implements Serializable {
                        /**
                         * Gson maps the JSON key "0" to this field because "0" cannot be a Java
                         * field name; item1 and item2 below take keys "1" and "2" the same way.
                         */
                        @SerializedName("0")
                        private String item0;
                        @SerializedName("1")
                        private String item1;
                        @SerializedName("2")
                        private String item2;
                    }
                }
            }
        }

        public static class PropertiesBean implements Serializable {

            private DataTypeBeanX dataType;
            private String identifier;
            private String name;
            private String accessMode;
            private boolean required;
            private String desc;

            public String getAccessMode() {
                return accessMode;
            }

            public DataTypeBeanX getDataType() {
                return dataType;
            }

            public String getDesc() {
                return desc;
            }

            public String getIdentifier() {
                return identifier;
            }

            public String getName() {
                return name;
            }

            public boolean isRequired() {
                return required;
            }

            public void setAccessMode(String accessMode) {
                this.accessMode = accessMode;
            }

            public void setDataType(DataTypeBeanX dataType) {
                this.dataType = dataType;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRequired(boolean required) {
                this.required = required;
            }

            @Override
            public String toString() {
                return "PropertiesBean{" +
                        "identifier='" + identifier + '\'' +
                        ", dataType=" + dataType +
                        ", name='" + name + '\'' +
                        ", accessMode='" + accessMode + '\'' +
                        ", required=" + required +
                        ", desc='" + desc + '\'' +
                        '}';
            }

            /**
             * specs takes the object form of the JSON specs with keys 0, 1 and 2, while specsBean
             * is a list of SpecsBean entries that each carry their own data type, identifier and
             * name.
             */
            public static class DataTypeBeanX implements Serializable {

                private String type;
                private SpecsBeanX specs;

                /**
                 * Has no accessor and is not printed by toString, so its contents can only be set
                 * by field mapping and never show up in logs.
                 */
                private List<SpecsBean> specsBean;

                public SpecsBeanX getSpecs() {
                    return specs;
                }

                public String getType() {
                    return type;
                }

                public void setSpecs(SpecsBeanX specs) {
                    this.specs = specs;
                }

                public void setType(String type) {
                    this.type = type;
                }

                @Override
                public String toString() {
                    return "DataTypeBeanX{" +
                            "specs=" + specs +
                            ", type='" + type + '\'' +
                            '}';
                }

                public static class SpecsBeanX implements Serializable {
                    @SerializedName("0")
                    private String item0;
                    @SerializedName("1")
                    private String item1;
                    @SerializedName("2")
                    private String item2;

                    /**
                     * Accessors use _$0 naming while the field is item0, and toString keeps the _$
                     * labels, so a specs object with item0 set to a prints SpecsBeanX{_$0='a',
                     * _$1='null', _$2='null'}.
                     */
                    public String get_$0() {
                        return item0;
                    }

                    public String get_$1() {
                        return item1;
                    }

                    public String get_$2() {
                        return item2;
                    }

                    public void set_$0(String item0) {
                        this.item0 = item0;
                    }

                    public void set_$1(String item1) {
                        this.item1 = item1;
                    }

                    public void set_$2(String item2) {
                        this.item2 = item2;
                    }

                    @Override
                    public String toString() {
                        return "SpecsBeanX{" +
                                "_$0='" + item0 + '\'' +
                                ", _$1='" + item1 + '\'' +
                                ", _$2='" + item2 + '\'' +
                                '}';
                    }
                }

                public static class SpecsBean implements Serializable {

                    /**
                     * DataType is Serializable, so Java-serializing a SpecsBean also writes a
                     * non-null dataType.
                     */
                    private DataType dataType;
                    private String identifier;
                    private String name;

                    /**
                     * Its private nested SpecsBeanX shadows DataTypeBeanX.SpecsBeanX inside this
                     * class, so the field specsBean refers to the min, max and step class, not the
                     * item0 to item2 one.
                     */
                    public static class DataType implements Serializable {

                        private String type;
                        /**
                         * Named specsBean, so a mapper working by field name looks for a specsBean
                         * key here rather than specs.
                         */
                        private SpecsBeanX specsBean;

                        /**
                         * Private, so code outside DataType cannot name this type; its min, max
                         * and step strings have no accessors and are filled only by
                         * reflection-based mapping.
                         */
                        private static class SpecsBeanX implements Serializable {
                            private String min;
                            private String max;
                            private String step;
                        }

                    }

                }
            }
        }

        /**
         * Mirrors the property shape but nests its own DataTypeBeanXX and SpecsBeanXX classes
         * under outputData, so event specs never share a class with property or service specs.
         */
        public static class EventsBean implements Serializable {

            private String identifier;
            private String type;
            private String name;
            private String method;
            private boolean required;
            private String desc;
            /**
             * Unlike ServicesBean's wildcard lists, typed with OutputDataBean, so a mapper that
             * reads generic field types can build OutputDataBean entries here.
             */
            private List<OutputDataBean> outputData;

            public static class OutputDataBean implements Serializable {

                private DataTypeBeanXX dataType;
                private String identifier;
                private String name;

                public static class DataTypeBeanXX implements Serializable {

                    private String type;
                    private SpecsBeanXX specs;

                    public static class SpecsBeanXX implements Serializable {
                        /**
                         * Same 0, 1 and 2 key mapping as the other specs classes, applied to event
                         * output data; these fields have no accessors.
                         */
                        @SerializedName("0")
                        private String item0;
                        @SerializedName("1")
                        private String item1;
                        @SerializedName("2")
                        private String item2;
                    }
                }
            }
        }

    }

}
