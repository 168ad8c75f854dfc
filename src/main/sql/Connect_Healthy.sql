-- Bundled database of package com.selsadex.xtremum: the build turns this file into
-- assets/Connect_Healthy.sqlite with sqlite3 (pom.xml, antrun execution unpack-aars).
-- DatabaseHandler copies that asset on first start. Its user_version must equal
-- DATABASE_VERSION (7, CoreSystemContext.initValuesByPackageName), so no onUpgrade step runs:
-- the v6 columns and the v7 PatientImmunization table are already here.
-- Tables named after a model class hold the columns of its getPojoFields() (XtrSQLWrapper),
-- with its getPrimaryKey() as the key, so that an insert of a known row fails and is updated.
-- Reference rows are only those the app reads before (or without) any server call.
PRAGMA user_version = 7;
BEGIN;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- ---------------------------------------------------------------- reference lists
CREATE TABLE MlovType (mlov_type_id INTEGER PRIMARY KEY, mlov_type TEXT, isDeleted INTEGER DEFAULT 0);
CREATE TABLE Mlov (mlov_id INTEGER PRIMARY KEY, code TEXT, value TEXT, mlov_type_id INTEGER, isDeleted INTEGER DEFAULT 0);

INSERT INTO MlovType (mlov_type_id, mlov_type) VALUES
 (1, 'Gender'), (2, 'MaritalStatus'), (3, 'Bloodgroup'), (4, 'Relation'),
 (5, 'TelecomEquipmentType'), (6, 'TelecomUseCode'), (7, 'AddressUseCode'),
 (8, 'Status'), (9, 'Reaction'), (10, 'MedRemark'), (11, 'MedDuration'), (12, 'MedFrequency'),
 (13, 'MedDose'), (14, 'MedDoseUnit'), (15, 'LabStatus'), (16, 'RadiologyStatus'),
 (17, 'AllergyType'), (18, 'EncounterType'), (19, 'ObjectType'), (20, 'AttachmentCategory'),
 (21, 'RecognitionType'), (22, 'QOSType'), (23, 'LocationType'), (24, 'Score'),
 (25, 'VitalPicker'), (26, 'VitalType');

-- Lists without ORDER BY come out in mlov_id order; lookups by code alone take the lowest id.
INSERT INTO Mlov (mlov_id, code, value, mlov_type_id) VALUES
 (101, 'M', 'Male', 1), (102, 'F', 'Female', 1),
 (111, 'M', 'Married', 2), (112, 'S', 'Single', 2), (113, 'D', 'Divorced', 2), (114, 'W', 'Widowed', 2),
 (121, 'A+', 'A+', 3), (122, 'A-', 'A-', 3), (123, 'B+', 'B+', 3), (124, 'B-', 'B-', 3),
 (125, 'AB+', 'AB+', 3), (126, 'AB-', 'AB-', 3), (127, 'O+', 'O+', 3), (128, 'O-', 'O-', 3),
 (131, 'SELF', 'Self', 4), (132, 'MTH', 'Mother', 4), (133, 'FTH', 'Father', 4), (134, 'SPS', 'Spouse', 4),
 (135, 'SON', 'Son', 4), (136, 'DAU', 'Daughter', 4), (137, 'NB', 'Child', 4),
 (138, 'GMTH', 'Grandmother', 4), (139, 'GFTH', 'Grandfather', 4), (140, 'OTH', 'Other', 4),
 -- 583 and 584 are the phone types that DatabaseHandler.getEmergencyContactList names by id.
 (583, 'PH', 'Telephone', 5), (584, 'CP', 'Cellular Phone', 5), (585, 'X_400', 'Email', 5), (586, 'FX', 'Fax', 5),
 (591, 'PRN', 'Primary', 6), (592, 'WPN', 'Work', 6), (593, 'ORN', 'Other', 6),
 (601, 'H', 'Home', 7), (602, 'O', 'Office', 7),
 -- Problems list Status in id order: position 1 is Active, 2 Inactive; medications use ACT/IA.
 (201, 'ACT', 'Active', 8), (202, 'IA', 'Inactive', 8),
 (211, 'RSH', 'Rash', 9), (212, 'HIV', 'Hives', 9), (213, 'ITC', 'Itching', 9), (214, 'SWL', 'Swelling', 9),
 (215, 'NAU', 'Nausea', 9), (216, 'VOM', 'Vomiting', 9), (217, 'BRT', 'Breathing Difficulty', 9),
 (218, 'ANA', 'Anaphylaxis', 9), (219, 'OTH', 'Other', 9),
 -- MedicationFragment lists codes 14, 8, 9, 1; reminders match the values case-insensitively.
 (301, '1', 'After Meals', 10), (302, '8', 'Before Meal', 10), (303, '9', 'Empty Stomach', 10),
 (304, '14', 'As Directed', 10),
 (311, 'D1', '1 Day', 11), (312, 'D3', '3 Days', 11), (313, 'D5', '5 Days', 11), (314, 'D7', '7 Days', 11),
 (315, 'D10', '10 Days', 11), (316, 'D15', '15 Days', 11), (317, 'M1', '1 Month', 11),
 (318, 'M3', '3 Months', 11), (319, 'M6', '6 Months', 11), (320, 'CONT', 'Continue', 11),
 -- The pattern in brackets is morning-afternoon-(evening-)night.
 (331, 'OD', 'Once a day (1-0-0)', 12), (332, 'ODA', 'Once a day (0-1-0)', 12),
 (333, 'HS', 'At night (0-0-1)', 12), (334, 'BD', 'Twice a day (1-0-1)', 12),
 (335, 'TDS', 'Thrice a day (1-1-1)', 12), (336, 'QID', 'Four times a day (1-1-1-1)', 12),
 (351, 'HALF', '1/2', 13), (352, 'ONE', '1', 13), (353, 'ONEHALF', '1 1/2', 13), (354, 'TWO', '2', 13),
 (355, 'THREE', '3', 13),
 (371, 'TAB', 'Tablet', 14), (372, 'CAP', 'Capsule', 14), (373, 'ML', 'ml', 14), (374, 'DRP', 'Drops', 14),
 (375, 'MG', 'mg', 14), (376, 'UNT', 'Unit', 14),
 -- Radiology before lab: PatientImagingList looks PSCR/COMPL up by code alone.
 (401, 'PSCR', 'Prescribed', 16), (402, 'COMPL', 'Completed', 16),
 (411, 'PSCR', 'Prescribed', 15), (412, 'RCE', 'Received', 15), (413, 'REV', 'Reviewed', 15),
 (414, 'COMPL', 'Completed', 15),
 (421, 'DRG', 'Drug', 17), (422, 'FD', 'Food', 17), (423, 'ENV', 'Environmental', 17),
 (431, 'OPAT', 'Out Patient', 18), (432, 'IPAT', 'In Patient', 18),
 (441, 'ENC', 'Encounter', 19),
 (451, 'ENC_ATTACH', 'Encounter Attachment', 20),
 (1242, 'NEWS', 'News', 21),
 (471, 'EMERG', 'Emergency', 22),
 (481, 'IPD', 'In Patient Department', 23), (482, 'OPD', 'Out Patient Department', 23),
 -- Feedback: one star is the first row, five stars the fifth.
 (501, 'S1', 'Poor', 24), (502, 'S2', 'Fair', 24), (503, 'S3', 'Good', 24), (504, 'S4', 'Very Good', 24),
 (505, 'S5', 'Excellent', 24),
 (511, 'HOR', 'Horizontal', 25), (512, 'VER', 'Vertical', 25),
 (521, 'NUM', 'Numeric', 26);

CREATE TABLE Account (account_id INTEGER PRIMARY KEY, code TEXT);
CREATE TABLE AccountConfiguration (account_configuration_id INTEGER PRIMARY KEY, value TEXT, ac_configuration_id INTEGER,
 code TEXT, isDeleted INTEGER DEFAULT 0, last_timestamp TEXT, account_id INTEGER);
-- account_id NULL: the setting applies whatever Constants.ACCOUNT_CODE is.
INSERT INTO AccountConfiguration (account_configuration_id, ac_configuration_id, code, value) VALUES
 (1, 1, 'SHOW_DOCTOR_SEARCH', 'YES'), (2, 2, 'SHOW_HOSPITAL_SEARCH', 'YES'), (3, 3, 'SHOW_LAB_SEARCH', 'YES'),
 (4, 4, 'SHOW_PHARMACY_SEARCH', 'YES'), (5, 5, 'SHOW_BLOOD_BANK_SEARCH', 'YES'),
 (6, 6, 'SHOW_AMBULANCE_SEARCH', 'YES'), (7, 7, 'SHOW_SHARE_ON_CH', 'YES'),
 -- ScannedDataActivity: the text that starts an encounter QR code; the encounter id follows it.
 (8, 8, 'QR_CODE_URL', 'ENC:');

CREATE TABLE DoctorSpecialization (specializationId INTEGER PRIMARY KEY, specialization TEXT, isDeleted INTEGER DEFAULT 0,
 code TEXT, canShow INTEGER DEFAULT 1, lastTimestamp TEXT);
INSERT INTO DoctorSpecialization (specializationId, specialization, code) VALUES
 (1, 'General Physician', 'GP'), (2, 'Cardiologist', 'CARD'), (3, 'Dentist', 'DENT'),
 (4, 'Dermatologist', 'DERM'), (5, 'ENT Specialist', 'ENT'), (6, 'Endocrinologist', 'ENDO'),
 (7, 'Gastroenterologist', 'GAST'), (8, 'General Surgeon', 'GS'), (9, 'Gynaecologist', 'GYN'),
 (10, 'Nephrologist', 'NEPH'), (11, 'Neurologist', 'NEUR'), (12, 'Oncologist', 'ONC'),
 (13, 'Ophthalmologist', 'OPH'), (14, 'Orthopaedic Surgeon', 'ORTH'), (15, 'Paediatrician', 'PAED'),
 (16, 'Psychiatrist', 'PSY'), (17, 'Pulmonologist', 'PULM'), (18, 'Urologist', 'URO');

-- Times are "hh:mm a", as MedicationReminderTimeSettingFragment writes them.
CREATE TABLE ReminderSettings (timeSlot TEXT PRIMARY KEY, emptyStomach TEXT, beforeMeal TEXT, afterMeal TEXT);
INSERT INTO ReminderSettings VALUES
 ('MORNING', '07:00 am', '08:00 am', '09:00 am'),
 ('AFTERNOON', NULL, '12:30 pm', '01:30 pm'),
 ('EVENING', NULL, '05:00 pm', '05:30 pm'),
 ('NIGHT', NULL, '08:00 pm', '09:00 pm');

-- ---------------------------------------------------------------- vitals
CREATE TABLE Groups (group_id INTEGER PRIMARY KEY, group_name TEXT, group_sequence_no INTEGER, is_deleted INTEGER DEFAULT 0,
 last_timestamp TEXT);
CREATE TABLE PHRVital (vital_id INTEGER PRIMARY KEY, vital_name TEXT, vital_code TEXT, mlov_id INTEGER, to_age INTEGER,
 from_age INTEGER, vital_unit TEXT, min_value INTEGER, max_value INTEGER, is_deleted INTEGER DEFAULT 0,
 sequence_number INTEGER, steps REAL, vital_type_id INTEGER);
CREATE TABLE PHRVitalRange (vital_range_id INTEGER PRIMARY KEY, vital_id INTEGER, range_id INTEGER, to_age INTEGER,
 from_age INTEGER, from_value REAL, to_value REAL, gender_id INTEGER, is_deleted INTEGER DEFAULT 0);
CREATE TABLE VitalGroup (vital_group_id INTEGER PRIMARY KEY, vital_id INTEGER, group_id INTEGER, picker INTEGER,
 sequence_no INTEGER, isDeleted INTEGER DEFAULT 0, lastTimestamp TEXT);

-- "Body Basics" and "Blood Pressure" are names the screens test for.
INSERT INTO Groups (group_id, group_name, group_sequence_no) VALUES
 (1, 'Body Basics', 1), (2, 'Blood Pressure', 2), (3, 'Blood Sugar', 3), (4, 'Temperature', 4);
-- Codes HGT, WGT, BMI, HC, BPS, BPD and PLS are named in the code. HC comes last in its group,
-- because the entry screen skips it after age 3.
INSERT INTO PHRVital (vital_id, vital_name, vital_code, mlov_id, from_age, to_age, vital_unit, min_value, max_value,
 sequence_number, steps, vital_type_id) VALUES
 (1, 'Height', 'HGT', 0, 0, 150, 'cm', 30, 250, 1, 1, 521),
 (2, 'Weight', 'WGT', 0, 0, 150, 'kg', 1, 200, 2, 0.5, 521),
 (3, 'BMI', 'BMI', 0, 0, 150, 'kg/m2', 10, 50, 3, 0.1, 521),
 (4, 'HC', 'HC', 0, 0, 3, 'cm', 25, 60, 4, 0.5, 521),
 (5, 'Systolic', 'BPS', 0, 0, 150, 'mmHg', 50, 250, 5, 1, 521),
 (6, 'Diastolic', 'BPD', 0, 0, 150, 'mmHg', 30, 150, 6, 1, 521),
 (7, 'Pulse', 'PLS', 0, 0, 150, 'bpm', 30, 200, 7, 1, 521),
 (8, 'Fasting Sugar', 'FBS', 0, 0, 150, 'mg/dL', 20, 500, 8, 1, 521),
 (9, 'Post Meal Sugar', 'PPBS', 0, 0, 150, 'mg/dL', 20, 500, 9, 1, 521),
 (10, 'Temperature', 'TMP', 0, 0, 150, '°F', 90, 110, 10, 0.1, 521);
-- One range per vital (the screens show a vital once per range row); values outside it show as
-- abnormal. Height, weight and head size get their whole scale.
INSERT INTO PHRVitalRange (vital_range_id, vital_id, range_id, from_age, to_age, from_value, to_value, gender_id) VALUES
 (1, 1, 1, 0, 150, 30, 250, 0), (2, 2, 2, 0, 150, 1, 200, 0), (3, 3, 3, 0, 150, 18.5, 24.9, 0),
 (4, 4, 4, 0, 3, 25, 60, 0), (5, 5, 5, 0, 150, 90, 120, 0), (6, 6, 6, 0, 150, 60, 80, 0),
 (7, 7, 7, 0, 150, 60, 100, 0), (8, 8, 8, 0, 150, 70, 100, 0), (9, 9, 9, 0, 150, 70, 140, 0),
 (10, 10, 10, 0, 150, 97, 99, 0);
-- picker: Mlov 512 VER (vertical rulers) for Body Basics, 511 HOR for the rest.
INSERT INTO VitalGroup (vital_group_id, vital_id, group_id, picker, sequence_no) VALUES
 (1, 1, 1, 512, 1), (2, 2, 1, 512, 2), (3, 3, 1, 512, 3), (4, 4, 1, 512, 4),
 (5, 5, 2, 511, 1), (6, 6, 2, 511, 2), (7, 7, 2, 511, 3),
 (8, 8, 3, 511, 1), (9, 9, 3, 511, 2),
 (10, 10, 4, 511, 1);

-- ---------------------------------------------------------------- patient records (filled from the server)
CREATE TABLE PatientMedication (patientMedicationId INTEGER PRIMARY KEY, strengthUnit TEXT, patientId INTEGER, drugId INTEGER,
 remarkId INTEGER, doseUnitId INTEGER, frequencyId INTEGER, durationId INTEGER, doseId INTEGER, dosage TEXT,
 dosageId INTEGER, startDate TEXT, isDeleted INTEGER DEFAULT 0, isSubstitute INTEGER, isMimsDrug INTEGER, brandName TEXT,
 form TEXT, notes TEXT, strength TEXT, frequency TEXT, isBanned INTEGER, statusId INTEGER, lastTimestamp TEXT, image BLOB,
 sharedBy TEXT, canDisplayReminder INTEGER DEFAULT 0, isFromSharing INTEGER DEFAULT 0, isReminderEnabled INTEGER DEFAULT 0);
CREATE TABLE PatientAllergy (patientId INTEGER, patientAllergyId INTEGER PRIMARY KEY, allergyId INTEGER, allergyName TEXT,
 genericName TEXT, allergyTypeId INTEGER, reactionName TEXT, severityId INTEGER, isActive INTEGER, isAccepted INTEGER,
 drugId INTEGER, notes TEXT, isDeleted INTEGER DEFAULT 0, status TEXT, onsetDate TEXT, isFromSharing INTEGER DEFAULT 0,
 sharedBy TEXT, lastTimestamp TEXT);
CREATE TABLE PatientProblem (patientId INTEGER, patientDiagnosisId INTEGER PRIMARY KEY, diagnosedOn TEXT, statusId INTEGER,
 codeId INTEGER, description TEXT, shortName TEXT, isFavorite INTEGER, isReportedByPatient INTEGER,
 isDeleted INTEGER DEFAULT 0, lastTimestamp TEXT, sharedBy TEXT, isFromSharing INTEGER DEFAULT 0);
CREATE TABLE PatientLabtest (recommendedBy TEXT, isReminderEnabled INTEGER DEFAULT 0, notes TEXT, isDeleted INTEGER DEFAULT 0,
 patientId INTEGER, patientLabtestId INTEGER PRIMARY KEY, codeId TEXT, description TEXT, recommendedDate TEXT,
 isAbnormal INTEGER, labStatusId TEXT, lastTimestamp TEXT, orderGroupNumber TEXT, vendorCode TEXT,
 canDisplayReminder INTEGER DEFAULT 0, sharedBy TEXT, isFromSharing INTEGER DEFAULT 0);
CREATE TABLE PatientLabtestResult (patientLabtestResultId INTEGER PRIMARY KEY, testId TEXT, patientLabtestId INTEGER,
 isAbnormal INTEGER, observedValue TEXT, testName TEXT, observedValueType TEXT, onDate TEXT, isDeleted INTEGER DEFAULT 0,
 lastTimestamp TEXT);
-- As DatabaseHandler's v6 step creates it.
CREATE TABLE PatientLabtestReport (fileExtension TEXT,fileData BLOB,isDeleted INTEGER DEFAULT (0) ,lastTimestamp TIMESTAMP,patientLabtestReportId INTEGER PRIMARY KEY ,patientLabtestId INTEGER,labReportName TEXT,fileSize INTEGER,comment TEXT, filename TEXT);
CREATE TABLE PatientImaging (patientId INTEGER, patientRadiologyId INTEGER PRIMARY KEY, patientRadiologyReportId INTEGER,
 codeId INTEGER, radiologyName TEXT, recommededBy TEXT, isDeleted INTEGER DEFAULT 0, onDate TEXT, radiologyStatusId INTEGER,
 lastTimeStamp TEXT, isFavorite INTEGER, scoreValue INTEGER, title TEXT, comment TEXT, codeTypeId INTEGER, code INTEGER,
 canDisplayReminder INTEGER DEFAULT 0, isReminderEnabled INTEGER DEFAULT 0, userId INTEGER, isFromSharing INTEGER DEFAULT 0,
 sharedBy TEXT);
CREATE TABLE PatientImagingReport (patientId INTEGER, patientRadiologyId INTEGER, patientRadiologyReportId INTEGER PRIMARY KEY,
 isDeleted INTEGER DEFAULT 0, reportExtension TEXT, reportTitle TEXT, comment TEXT, reportName TEXT, lastTimestamp TEXT);
CREATE TABLE PatientDocument (patientId INTEGER, fileId INTEGER PRIMARY KEY, parentId INTEGER, fileName TEXT, fileTitle TEXT,
 fileType TEXT, comment TEXT, creationDate TEXT, isDeleted INTEGER DEFAULT 0, lastTimeStamp TEXT,
 isFromSharing INTEGER DEFAULT 0, sharedBy TEXT);
CREATE TABLE PatientVital (patientId INTEGER, patientVitalId INTEGER PRIMARY KEY, comment TEXT, vitalId INTEGER, groupId INTEGER,
 vitalCode TEXT, updatedDate TEXT, vitalValue REAL, isAbnormal INTEGER, isDeleted INTEGER DEFAULT 0, lastTimestamp TEXT);
-- doctorId, doctorName, accountId and specializationId: DatabaseHandler.insertPatientVisitHistory.
CREATE TABLE PatientVisitHistory (encounterId INTEGER PRIMARY KEY, encounterTypeId INTEGER, accountName TEXT, name TEXT,
 chiefComplaint TEXT, specialization TEXT, personId INTEGER, patientId INTEGER, isDeleted INTEGER DEFAULT 0,
 lastTimeStamp TEXT, onDate TEXT, isFromSharing INTEGER DEFAULT 0, sharedBy TEXT, doctorId INTEGER, doctorName TEXT,
 accountId INTEGER, specializationId INTEGER);
CREATE TABLE VisitHistory (patientId INTEGER, accountId INTEGER, accountName TEXT, doctorId INTEGER, doctorName TEXT,
 encounterId INTEGER PRIMARY KEY, encounterTypeId INTEGER, chiefComplaint TEXT, lastTimestamp TEXT);
CREATE TABLE PatientAppointment (personId INTEGER, appoimentId INTEGER PRIMARY KEY, doctorId INTEGER, doctorName TEXT,
 locationId INTEGER, appointmentDate TEXT, chiefComplaint TEXT, accountName TEXT, isDeleted INTEGER DEFAULT 0,
 isCancelled INTEGER DEFAULT 0, clinicAddress TEXT, lastTimestamp TEXT, isReminderEnabled INTEGER DEFAULT 0,
 doctorPersonId TEXT, canDisplayReminder INTEGER DEFAULT 0);
-- As DatabaseHandler's v7 step creates it.
CREATE TABLE  PatientImmunization (patientId INTEGER NOT NULL  DEFAULT (0) ,patientImmunizationId INTEGER PRIMARY KEY  NOT NULL  DEFAULT (0) ,immunizationName TEXT DEFAULT (null) ,dosage TEXT NOT NULL  DEFAULT (0) ,dueDate  TIMESTAMP DEFAULT (null) ,administeredDate TIMESTAMP DEFAULT (null) ,administeredBy TEXT DEFAULT (null) ,sharedBy  TEXT DEFAULT (null) ,notes  TEXT DEFAULT (null) ,lastTimestamp TIMESTAMP DEFAULT (null) ,isDeleted  INTEGER NOT NULL  DEFAULT (0) ,isFromSharing INTEGER NOT NULL  DEFAULT (0) );
-- objectAttachmentId stays the first column (VisitHistoryAdapter reads column 0 as a number);
-- patientId: ObjectAttachment.getAttachment filters on it.
CREATE TABLE ObjectAttachment (objectAttachmentId INTEGER PRIMARY KEY, fileName TEXT, encounterId INTEGER, fileExtension TEXT,
 filePath TEXT, isDeleted INTEGER DEFAULT 0, lastTimeStamp TEXT, patientId INTEGER);
-- patient_id: CoreSystemContext counts PatientTestPackage rows by that name.
CREATE TABLE PatientTestPackage (patientTestPackageId INTEGER PRIMARY KEY, patientId INTEGER, testPackageId INTEGER,
 testPackageName TEXT, encounterId INTEGER, onDate TEXT, lastTimestamp TEXT, isDeleted INTEGER DEFAULT 0, patient_id INTEGER);
CREATE TABLE PatientTestPackageReport (objectAttachmentId INTEGER PRIMARY KEY, objectId INTEGER, objectTypeId INTEGER,
 encounterId INTEGER, fileName TEXT, fileExtension TEXT, filePath TEXT, isDeleted INTEGER DEFAULT 0, lastTimestamp TEXT,
 attachmentCategoryId INTEGER);
CREATE TABLE PatientPendingReport (orderGroupNumber TEXT PRIMARY KEY, patientId INTEGER, labName TEXT, recommendedDate TEXT,
 testName TEXT, status TEXT, price REAL, lastTimestamp TEXT);
CREATE TABLE CareTeam (personCareTeamId INTEGER PRIMARY KEY, hasPhoto INTEGER, group_id INTEGER, fname TEXT, lname TEXT,
 doctorId INTEGER, doctorSpecializationId INTEGER, doctorPersonId INTEGER, isFromSelsadex INTEGER, doctor_user_id INTEGER,
 userId INTEGER, doctorSpecialization TEXT, isDeleted INTEGER DEFAULT 0, lastTimestamp TEXT, personId INTEGER,
 profile_image BLOB);
CREATE TABLE Doctor (doctorId INTEGER PRIMARY KEY, profileImage BLOB, fname TEXT, lname TEXT, specializationId INTEGER,
 prefixId INTEGER, userId INTEGER, cellphone TEXT, workphone TEXT, email TEXT, degree TEXT);

-- ---------------------------------------------------------------- reminders, notifications, search
CREATE TABLE Reminder (reminder_id INTEGER PRIMARY KEY, personId INTEGER, patientId INTEGER, data_access_id INTEGER,
 reminder_type TEXT, message TEXT, start_date INTEGER, end_date INTEGER, patient_name TEXT, reminder_interval TEXT,
 is_snooze INTEGER DEFAULT 0, is_secondary INTEGER DEFAULT 0, second_reminder_option TEXT);
CREATE TABLE ReminderTime (reminder_time_id INTEGER PRIMARY KEY, reminder_id INTEGER, reminder_time INTEGER,
 alarm_request_id INTEGER);
CREATE TABLE Notification (objectId TEXT, objectType TEXT, person_id TEXT);
CREATE TABLE Recognition (recognition_id INTEGER PRIMARY KEY, recognition_name TEXT, account_id TEXT, recognition_type INTEGER,
 description TEXT, image TEXT, lastTimestamp TEXT, isDeleted INTEGER DEFAULT 0, thumbUrl TEXT, eventDate TEXT,
 status INTEGER DEFAULT 0, imageByte BLOB);
CREATE TABLE RecentSearch (recentSearchId INTEGER PRIMARY KEY, specialityId INTEGER, specialityName TEXT, area TEXT, city TEXT,
 state TEXT, latitude TEXT, longitude TEXT, searchType TEXT);
CREATE TABLE SavedLocation (savedLocationId INTEGER PRIMARY KEY, userId INTEGER, area TEXT, city TEXT, state TEXT,
 latitude TEXT, longitude TEXT, isCurrentLocation INTEGER DEFAULT 0);
CREATE TABLE TableInfo (updated_table_id INTEGER PRIMARY KEY, table_name TEXT, last_timestamp TEXT, is_deleted INTEGER DEFAULT 0,
 update_count INTEGER);

-- ---------------------------------------------------------------- hospital, services, packages
CREATE TABLE Location (location_id INTEGER PRIMARY KEY, location_name TEXT, street TEXT, area TEXT, city TEXT, state TEXT,
 country TEXT, zipcode TEXT, city_id INTEGER, account_id INTEGER, isDeleted INTEGER DEFAULT 0, isPrimary TEXT, url TEXT,
 urlByte BLOB, primary_number TEXT, secondary_number TEXT, location_email TEXT, fax_number TEXT, latitude REAL,
 longitude REAL, locationType TEXT);
-- The hospitals' in-patient departments (IPD, 481), where Feedback is given, and the clinics of the network's
-- doctors, where AddAppointmentActivity books them; the ids are the server's (stubs/server/data.json).
INSERT INTO Location (location_id, location_name, street, area, city, state, country, zipcode, city_id, account_id,
 locationType) VALUES
 (7010, 'Sahyadri Hospital - Deccan', '1 Main Road', 'Deccan', 'Pune', 'Maharashtra', 'India', '411001', 1, 701, '481'),
 (7020, 'Lilavati Hospital - Bandra', '1 Main Road', 'Bandra', 'Mumbai', 'Maharashtra', 'India', '411001', 2, 702, '481'),
 (531, 'Heart Care Clinic', '12 Karve Road', 'Kothrud', 'Pune', 'Maharashtra', 'India', '411038', 1, 701, '482'),
 (533, 'Skin Clinic', '5 SV Road', 'Andheri', 'Mumbai', 'Maharashtra', 'India', '400058', 2, 701, '482');
CREATE TABLE UserLocation (user_id INTEGER, location_id INTEGER);
-- A doctor's user id and the locations where the doctor sees patients.
INSERT INTO UserLocation (user_id, location_id) VALUES (511, 531), (513, 533);
CREATE TABLE UserLocationWorkingHours (user_location_working_hours_id INTEGER PRIMARY KEY, user_id INTEGER, location_id INTEGER,
 weekday INTEGER, from_time TEXT, to_time TEXT, last_timestamp TEXT, is_deleted INTEGER DEFAULT 0);
CREATE TABLE AccountServices (account_service_id INTEGER PRIMARY KEY, service_id INTEGER, service_name TEXT,
 service_type_id INTEGER, description TEXT, notes TEXT, url TEXT, location_id INTEGER, qos_type_id INTEGER,
 last_timestamp TEXT, sequence_number INTEGER, is_deleted INTEGER DEFAULT 0, code TEXT);
CREATE TABLE AccountServiceContact (account_service_contact_id INTEGER PRIMARY KEY, contact TEXT, telecom_use_code_id INTEGER,
 telecom_equipment_type_id INTEGER, isPrimary INTEGER, account_service_id INTEGER, isDeleted INTEGER DEFAULT 0,
 last_timestamp TEXT);
CREATE TABLE AccountServiceDoctor (account_service_doctor_id INTEGER PRIMARY KEY, account_service_id INTEGER, doctor_id INTEGER,
 isDeleted INTEGER DEFAULT 0, last_timestamp TEXT);
CREATE TABLE ServiceFeature (service_feature_id INTEGER PRIMARY KEY, service_id INTEGER, key_feature TEXT, media_content TEXT,
 isMediaContent INTEGER, last_timestamp TEXT, isDeleted INTEGER DEFAULT 0, parent_service_feature_id INTEGER,
 sequence_number INTEGER);
CREATE TABLE ServiceImage (service_image_id INTEGER PRIMARY KEY, service_id INTEGER, foreground_image TEXT,
 background_image TEXT, url TEXT, last_timestamp TEXT, isDeleted INTEGER DEFAULT 0, background_blob BLOB);
CREATE TABLE ServiceType (service_type_id INTEGER PRIMARY KEY, service_type_name TEXT, background_image TEXT);
-- DatabaseHandler reads the same data under snake_case names.
CREATE VIEW account_services AS SELECT * FROM AccountServices;
CREATE VIEW account_service_contact AS SELECT * FROM AccountServiceContact;
CREATE VIEW service_feature AS SELECT * FROM ServiceFeature;
CREATE VIEW service_image AS SELECT * FROM ServiceImage;
CREATE VIEW service_type AS SELECT * FROM ServiceType;
CREATE TABLE account_contact (account_id INTEGER, location_id INTEGER, department_id INTEGER, contact TEXT,
 description TEXT, is_deleted INTEGER DEFAULT 0);
CREATE TABLE department (department_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE TestPackage (test_package_id INTEGER PRIMARY KEY, package_name TEXT, code TEXT, from_age INTEGER, to_age INTEGER,
 price REAL, is_deleted INTEGER DEFAULT 0, last_timestamp TEXT, description TEXT, city_id INTEGER);
-- Feedback keeps one score (a Score Mlov id) per question.
CREATE TABLE feedback (question_id INTEGER UNIQUE, mlov_id INTEGER);
CREATE TABLE Questions (questions_id INTEGER PRIMARY KEY, question TEXT, isDeleted INTEGER DEFAULT 0, last_timestamp TEXT,
 answer_mode_id INTEGER, answer_from_id INTEGER, hasExplaination TEXT);
-- Feedback's questions, each answered with a Score (501-505).
INSERT INTO Questions (questions_id, question, answer_mode_id) VALUES
 (1, 'How was the waiting time?', 501), (2, 'How were the doctors and staff?', 501),
 (3, 'How clean were the rooms?', 501);
CREATE TABLE Appointment (scheduleId INTEGER, locationId INTEGER, scheduleTypeId INTEGER, scheduleStatusTypeId INTEGER,
 patientId INTEGER, genderId INTEGER, maritalStatusId INTEGER, encounterId INTEGER, duration INTEGER,
 encounterStatusId INTEGER, roomId INTEGER, isCancelled TEXT, isDemo TEXT, hasPhoto TEXT, encounterTypeId TEXT, Mrn TEXT,
 dateOfBirth TEXT, fromDate TEXT, latestTimeStamp TEXT, fname TEXT, lname TEXT, encounterTypeCode TEXT);
CREATE TABLE PendingTask (taskId INTEGER PRIMARY KEY, userId INTEGER, assignedTo INTEGER, taskName TEXT, dueDate TEXT,
 isCompleted TEXT, date TEXT, assignedToFname TEXT, assignedToLname TEXT, taskDesc TEXT);
CREATE TABLE VitalDetails (vitalGroupId INTEGER, vitalId INTEGER, picker INTEGER, vitalName TEXT, vitalCode TEXT,
 mlovId INTEGER, vitalUnit TEXT, minValue INTEGER, maxValue INTEGER, steps REAL, vitalTypeId INTEGER, vitalValue REAL,
 fromValue REAL, toValue REAL);
CREATE TABLE FAMILY (MEMBER_ID INTEGER PRIMARY KEY, MEMBERFNAME TEXT, MEMBERLNAME TEXT, MEMBERSEX TEXT, MEMBERNUMBER INTEGER,
 RELATION TEXT);

COMMIT;
