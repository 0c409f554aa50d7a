// The schedule: seven days of {PAM, AM, PM, NT}, put in by the packer.
export default {
  data: {
    days: #{{REPLACE_KEY}}
  }
}
