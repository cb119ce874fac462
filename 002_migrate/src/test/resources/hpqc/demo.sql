-- Tables of the sample HPQC project "demo", in the schema of that name; running it again starts over.
DROP SCHEMA IF EXISTS "demo" CASCADE;
CREATE SCHEMA "demo";

CREATE TABLE "demo".SYSTEM_FIELD (SF_ID INT PRIMARY KEY, SF_TABLE_NAME VARCHAR(40), SF_COLUMN_NAME VARCHAR(40),
  SF_COLUMN_TYPE VARCHAR(10), SF_EDIT_STYLE VARCHAR(20), SF_USER_LABEL VARCHAR(80), SF_REFERENCE_TABLE VARCHAR(40));
INSERT INTO "demo".SYSTEM_FIELD VALUES
  (1, 'RELEASES', 'REL_NAME', 'char', NULL, 'Name', NULL),
  (2, 'RELEASES', 'REL_START_DATE', 'date', 'DateCombo', 'Start Date', NULL),
  (3, 'RELEASES', 'REL_DESCRIPTION', 'memo', NULL, 'Description', NULL),
  (4, 'QPM_MILESTONES', 'MS_DUE_DATE', 'date', 'DateCombo', 'Due Date', NULL),
  (5, 'TEST', 'TS_NAME', 'char', NULL, 'Test Name', NULL),
  (6, 'TEST', 'TS_STATUS', 'char', 'ListCombo', 'Status', NULL),
  (7, 'TEST', 'TS_USER_01', 'char', 'ListCombo', 'Priority', NULL),
  (8, 'TEST', 'TS_DESCRIPTION', 'memo', NULL, 'Description', NULL),
  (9, 'RUN', 'RN_STATUS', 'char', 'ListCombo', 'Status', NULL),
  (10, 'BUG', 'BG_SUMMARY', 'char', NULL, 'Summary', NULL),
  (11, 'BUG', 'BG_DESCRIPTION', 'memo', NULL, 'Description', NULL),
  (12, 'BUG', 'BG_STATUS', 'char', 'ListCombo', 'Status', NULL),
  (13, 'BUG', 'BG_SEVERITY', 'char', 'ListCombo', 'Severity', NULL),
  (14, 'BUG', 'BG_DETECTION_DATE', 'date', 'DateCombo', 'Detected on Date', NULL),
  (15, 'BUG', 'BG_DETECTED_IN_REL', 'number', NULL, 'Detected in Release', 'RELEASES'),
  (16, 'BUG', 'BG_USER_01', 'char', NULL, 'Environment Notes', NULL),
  (17, 'TESTCYCL', 'TC_STATUS', 'char', 'ListCombo', 'Status', NULL),
  (18, 'BUG', 'BG_DETECTED_BY', 'char', 'UserCombo', 'Detected By', NULL),
  (19, 'QPM_MILESTONES', 'MS_DESCRIPTION', 'memo', NULL, 'Description', NULL);

CREATE TABLE "demo".REQ (RQ_REQ_ID INT PRIMARY KEY, RQ_FATHER_ID INT, RQ_REQ_NAME VARCHAR(80), RQ_TYPE_ID INT,
  RQ_ORDER_ID INT, RQ_REQ_PATH VARCHAR(40), RQ_REQ_COMMENT VARCHAR(400));
INSERT INTO "demo".REQ VALUES
  (0, -1, 'Requirements', 1, 1, 'AAA', NULL),
  (1, 0, 'Login', 1, 1, 'AAAAAA', 'Signing in and out'),
  (2, 1, 'Password rules', 1, 1, 'AAAAAAAAA', NULL),
  (3, 2, 'Password length', 3, 1, 'AAAAAAAAAAAA', 'At most 64 characters'),
  (4, 0, 'Reports', 1, 2, 'AAAAAB', NULL);

CREATE TABLE "demo".RELEASES (REL_ID INT PRIMARY KEY, REL_NAME VARCHAR(80), REL_START_DATE DATE, REL_DESCRIPTION VARCHAR(400));
INSERT INTO "demo".RELEASES VALUES
  (1, 'Release 1.0', DATE '2024-01-08', '<html><body>First release</body></html>'),
  (2, 'Release 2.0', DATE '2024-03-04', NULL);

CREATE TABLE "demo".QPM_MILESTONES (MS_ID INT PRIMARY KEY, MS_RELEASE_ID INT, MS_NAME VARCHAR(80), MS_DUE_DATE DATE,
  MS_DESCRIPTION VARCHAR(400));
INSERT INTO "demo".QPM_MILESTONES VALUES
  (1, 1, 'Build 1.0.1', DATE '2024-01-15', 'First build for testers'),
  (2, 2, 'Build 2.0.1', DATE '2024-03-11', NULL),
  (3, 99, 'Build of a removed release', NULL, NULL);

CREATE TABLE "demo".TEST (TS_TEST_ID INT PRIMARY KEY, TS_NAME VARCHAR(80), TS_STATUS VARCHAR(20), TS_USER_01 VARCHAR(20),
  TS_DESCRIPTION VARCHAR(400), TS_RESPONSIBLE VARCHAR(40));
INSERT INTO "demo".TEST VALUES
  (1, 'Login with a long password', 'Ready', 'High', '<html><body><b>Check</b> the password limit</body></html>', 'alice'),
  (2, 'Open the monthly report', 'New', 'Low', NULL, 'bob');

CREATE TABLE "demo".TESTCYCL (TC_TESTCYCL_ID INT PRIMARY KEY, TC_CYCLE_ID INT, TC_TEST_ID INT, TC_STATUS VARCHAR(20),
  TC_TESTER_NAME VARCHAR(40), TC_EXEC_DATE DATE);
INSERT INTO "demo".TESTCYCL VALUES
  (1, 1, 1, 'Passed', 'alice', DATE '2024-01-16'),
  (2, 1, 2, 'Not Completed', 'bob', DATE '2024-01-17');

CREATE TABLE "demo".RUN (RN_RUN_ID INT PRIMARY KEY, RN_TESTCYCL_ID INT, RN_TEST_ID INT, RN_RUN_NAME VARCHAR(40),
  RN_STATUS VARCHAR(20), RN_TESTER_NAME VARCHAR(40), RN_EXECUTION_DATE DATE, RN_COMMENTS VARCHAR(400));
INSERT INTO "demo".RUN VALUES
  (1, 1, 1, 'Run_1', 'Failed', 'alice', DATE '2024-01-15', 'Fails at 65 characters'),
  (2, 1, 1, 'Run_2', 'Passed', 'alice', DATE '2024-01-16', NULL),
  (3, 2, 2, 'Run_3', 'Not Completed', 'bob', DATE '2024-01-17', NULL);

-- Run 3 numbers its steps from 0; its first step has no status.
CREATE TABLE "demo".STEP (ST_ID INT PRIMARY KEY, ST_RUN_ID INT, ST_STEP_NAME VARCHAR(40), ST_STEP_ORDER INT,
  ST_STATUS VARCHAR(20), ST_DESCRIPTION VARCHAR(400), ST_EXPECTED VARCHAR(400), ST_ACTUAL VARCHAR(400));
INSERT INTO "demo".STEP VALUES
  (1, 1, 'Step 1', 1, 'Passed', 'Open the login page', 'The page opens', 'Opened'),
  (2, 1, 'Step 2', 2, 'Failed', 'Sign in with 65 characters', 'Rejected with a message', 'Server error'),
  (3, 2, 'Step 1', 1, 'Passed', 'Open the login page', 'The page opens', 'Opened'),
  (4, 2, 'Step 2', 2, 'Passed', 'Sign in with 65 characters', 'Rejected with a message', 'Rejected'),
  (5, 3, 'Step 1', 0, NULL, 'Open the reports', 'The list shows', 'Shown'),
  (6, 3, 'Step 2', 1, 'Failed', 'Open the monthly report', 'The report shows', 'Time-out');

CREATE TABLE "demo".BUG (BG_BUG_ID INT PRIMARY KEY, BG_SUMMARY VARCHAR(80), BG_DESCRIPTION VARCHAR(400), BG_STATUS VARCHAR(20),
  BG_SEVERITY VARCHAR(20), BG_DETECTION_DATE DATE, BG_DETECTED_IN_REL INT, BG_DETECTED_BY VARCHAR(40),
  BG_USER_01 VARCHAR(80), BG_DEV_COMMENTS VARCHAR(400));
INSERT INTO "demo".BUG VALUES
  (1, 'Long password gives a server error', '<html><body>Sign in with 65 characters</body></html>', 'Open', 'Major',
   DATE '2024-01-15', 1, 'alice', 'Chrome', '<html><body><b>bob</b>: the limit is not checked</body></html>'),
  (2, 'Monthly report times out', NULL, 'New', 'Minor', DATE '2024-01-17', 2, 'bob', NULL, 'alice: seen once');

CREATE TABLE "demo".LINK (LN_LINK_ID INT PRIMARY KEY, LN_BUG_ID INT, LN_ENTITY_ID INT, LN_ENTITY_TYPE VARCHAR(20));
INSERT INTO "demo".LINK VALUES
  (1, 1, 1, 'RUN'),
  (2, 2, 6, 'STEP');

CREATE TABLE "demo".CROS_REF (CR_REF_ID INT PRIMARY KEY, CR_ENTITY VARCHAR(20), CR_KEY_1 VARCHAR(20), CR_REFERENCE VARCHAR(200));
INSERT INTO "demo".CROS_REF VALUES
  (1, 'BUG', '1', 'notes.txt'),
  (2, 'TEST', '1', 'notes.txt'),
  (3, 'RUN', '3', 'notes.txt'),
  (4, 'STEP', '2', 'notes.txt');
